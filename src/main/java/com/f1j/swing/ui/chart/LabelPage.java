package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartSeriesFormat;
import com.f1j.chart.Format;
import com.f1j.swing.tools.FontChooserPanel;
import com.quavivan.paint.FontFormat;

//-------------------------------------------------------------------------
// LabelPage
//-------------------------------------------------------------------------
/**
 * Font tab of a chart format dialog: the font chooser of the tools, on the font of the dialog's
 * format.
 */
class LabelPage extends FontChooserPanel {
    /** Font chooser flags: name, style, size and colour. */
    private static final int FONT_FLAGS = 0x0F;

    private final ChartDialogBase dialog;

    LabelPage(ChartDialogBase dialog) {
        super(dialog, FONT_FLAGS);
        this.dialog = dialog;
    }

    /** The font of the dialog's format, or null when the dialog has no format. */
    private FontFormat getFontFormat() {
        Format format = dialog.getOriginalFormat();
        return format instanceof ChartSeriesFormat ? (FontFormat) ((ChartSeriesFormat) format).font() : null;
    }

    public void load() {
        FontFormat font = getFontFormat();
        if (font != null) {
            loadFormat(font, true);
        }
    }

    public void save() throws Throwable {
        FontFormat font = getFontFormat();
        if (font != null) {
            applyToFormat(font);
        }
    }
}
