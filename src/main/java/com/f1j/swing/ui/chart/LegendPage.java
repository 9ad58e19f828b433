/*
 * Builds the legend dialog from series, label and legend sections and exchanges the legend's
 * Format with the chart model through syncSelection and writeSelectionFormat. The tab last chosen
 * is kept in a static field shared by all instances.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Format;
import com.f1j.swing.common.Panel;

public class LegendPage extends ChartDialogBase
{
    private static int lastTab = 0;

    // Construction
    public LegendPage(Panel panel, ChartModel model)
    {
        super(panel, model, true, 1073741861);
        this.addSeriesSection((short)1);
        this.addLabelSection();
        this.addLegendSection(false);
    }

    protected int getInitialIndex()
    {
        return lastTab;
    }

    protected void onTabSelected(int tab)
    {
        lastTab = tab;
    }

    protected Format syncSelection()
        throws Throwable
    {
        return getChartModel().getLegendFormat();
    }

    void writeSelectionFormat(Format format)
        throws Throwable
    {
        this.getChartModel().setLegendFormat(format);
    }
}
