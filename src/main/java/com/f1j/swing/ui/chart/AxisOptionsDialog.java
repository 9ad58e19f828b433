package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Format;
import com.f1j.swing.common.Panel;

/**
 * Axes dialog: which axes and gridlines the chart shows, and the number of value axes, with a
 * preview of the chart.
 */
public class AxisOptionsDialog extends ChartDialogBase
{
    private static int lastTab = 0;

    // Construction
    public AxisOptionsDialog(Panel panel, ChartModel model)
    {
        super(panel, model, true, 1073741881);
        this.addPage(new AxisOptionsPanel(this));
    }

    protected int getInitialIndex()
    {
        return lastTab;
    }

    protected void onTabSelected(int tab)
    {
        lastTab = tab;
    }

    /**
     * The page edits the axes of the chart, not a format.
     */
    protected Format syncSelection()
        throws Throwable
    {
        return getChartModel().getChartFormat();
    }

    /**
     * Empty on purpose, so that the base afterApply writes no format to the selection.
     */
    void writeSelectionFormat(Format format)
        throws Throwable
    {
    }
}
