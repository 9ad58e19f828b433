/*
 * Edits a chart element's number format through a single ToolAction picker that the host creates
 * as a custom control. The picker is offered the category bits in categories and nine name lists
 * from the document. loadValues fills it from the original format, and applyValues stores it back
 * unless the format is linked to the data source.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.DataLabelFormat;
import com.f1j.chart.NumberFormat;
import com.f1j.swing.tools.ToolAction;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.Locale;

import javax.swing.JComponent;

class NumberFormatPanel extends ChartPanelBase
{
    private ToolAction formatPicker;
    /** Bits of the format categories offered (see ToolAction); all by default. */
    private int categories = 0xFFFF;

    // Construction
    NumberFormatPanel(ChartDialogBase dialog)
    {
        super(dialog, 1073741903);
    }

    /**
     * Narrows the offered categories, where the other constructor keeps 0xFFFF.
     */
    NumberFormatPanel(ChartDialogBase dialog, int categories)
    {
        this(dialog);
        this.categories = categories;
    }

    public JComponent createCustomControl(ControlSpec spec)
    {
        // Only the control with this id creates the picker; loadValues and applyValues use
        // formatPicker, so this control must be built before they run.
        return spec.id == 1073873030 ? (this.formatPicker = this.getHost().createAction(this.getHost(), this.categories, this.buildFormatChoices())) : super.createCustomControl(spec);
    }
    // Data Handling
    public void loadValues()
        throws Throwable
    {
        NumberFormat format             = this.getOriginalFormat().number();
        DataLabelFormat dataLabelFormat = this.getOriginalFormat().dataLabel();

        this.formatPicker.loadFormat((com.quavivan.util.NumberFormat)this.getOriginalFormat().number());
        this.formatPicker.setLinked(format.isLinkedToDataSource());
        // The picker is unavailable when bit 8 of the data-label type is set, so type 9 disables
        // it and type 3 leaves it on.
        this.formatPicker.setAvailable((dataLabelFormat.getType() & 8) == 0);
    }

    public void applyValues()
        throws Throwable
    {
        NumberFormat format     = this.getOriginalFormat().number();
        boolean      linked     = this.formatPicker.isLinked();

        // A linked format is left as it is, and only its linked flag is written.
        if(!linked) this.formatPicker.storeFormat((com.quavivan.util.NumberFormat)this.getOriginalFormat().number());

        format.setLinkedToDataSource(linked);
    }

    private Object[] buildFormatChoices()
    {
        // The document gives nine format choices, at indices 0 to 8, in the default locale.
        Object[] choices     = new Object[9];

        for(int i = 0; i < choices.length; ++i)
        {
            choices[i] = this.getChartModel().getDocument().getNames(i, Locale.getDefaultBasicLocaleInfo());
        }

        return choices;
    }
}
