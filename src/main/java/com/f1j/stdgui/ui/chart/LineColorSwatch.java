/*
 * Swatch preview of a line's color. It reads the LineFormat color index and compares it with the
 * format's auto index, so SwatchModel.paint shows either the auto label or the color itself, never
 * the none label.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.LineFormat;
import com.f1j.mvc.Adapter;

public class LineColorSwatch extends SwatchModel {
    LineFormat format;

    private final FormatSwatch owner2;

    LineColorSwatch(FormatSwatch owner, Adapter adapter, LineFormat format) {
        super(owner, adapter);
        this.owner2 = owner;
        this.format = format;
    }

    /** get common properties from the model object
     */
    public int getColorIndex() {
        return format.getColorIndex();
    }

    public boolean isAuto() {
        return getColorIndex() == format.getAutoColorIndex();
    }

    public boolean isNone() {
        return false;
    }

}
