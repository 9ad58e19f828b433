package com.f1j.swing.ui.chart;

import com.f1j.chart.DataLabelFormat;
import com.f1j.chart.NumberFormat;
import com.f1j.swing.tools.ToolAction;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.Locale;

import javax.swing.JComponent;

/**
 * Number format tab for chart text. The format can be fixed here or linked to the data source.
 */
class NumberFormatPanel extends ChartPanelBase
{
    private ToolAction formatPicker;

    // Construction
    NumberFormatPanel(ChartDialogBase dialog)
    {
        super(dialog, 1073741903);
    }

    public JComponent createCustomControl(ControlSpec spec)
    {
        return spec.id == 1073873030 ? (this.formatPicker = this.getHost().createAction(this.getHost(), 0xFFFF, this.buildFormatChoices())) : super.createCustomControl(spec);
    }
    // Data Handling
    public void loadFromModel()
        throws Throwable
    {
        NumberFormat format             = this.getOriginalFormat().number();
        DataLabelFormat dataLabelFormat = this.getOriginalFormat().dataLabel();

        this.formatPicker.setFormat(this.getOriginalFormat().number());
        this.formatPicker.setLinked(format.isLinkedToDataSource());
        // The picker is unavailable when bit 8 is set in the data label type.
        this.formatPicker.setAvailable((dataLabelFormat.getType() & 8) == 0);
    }

    public void saveToModel()
        throws Throwable
    {
        NumberFormat format     = this.getOriginalFormat().number();
        boolean      linked     = this.formatPicker.isLinked();

        // The picked format is applied only when not linked. The link flag is written afterwards
        // either way.
        if(!linked) this.formatPicker.applyFormat(this.getOriginalFormat().number());

        format.setLinkedToDataSource(linked);
    }

    private Object[] buildFormatChoices()
    {
        // The model gives nine format choices, at indices 0 to 8, in the default locale.
        Object[] choices     = new Object[9];

        for(int i = 0; i < choices.length; ++i)
        {
            choices[i] = this.getChartModel().getNumberFormatChoice(i, Locale.getDefaultBasicLocaleInfo());
        }

        return choices;
    }
}
