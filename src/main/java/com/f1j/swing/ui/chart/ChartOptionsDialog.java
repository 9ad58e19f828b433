package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Format;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

/**
 * Chart group options dialog: the options of the chart group of the selection, and its
 * smoothing or vary-colors setting.
 */
public class ChartOptionsDialog extends ChartDialogBase
{
    private static int lastTab = 0;

    // Construction
    public ChartOptionsDialog(Panel panel, ChartModel model)
        throws F1Exception
    {
        super(panel, model, true, 1073741880);
        this.addPage(new ChartGroupOptionsPanel(this));
        short seriesType = this.getChartModel().getSeriesType();
        // line-type series (1, 8 and 11) can be smoothed; the others only vary their colours
        if (seriesType == 1 || seriesType == 8 || seriesType == 11)
        {
            this.addPage(new SeriesOptionsPanel(this));
        }
        else
        {
            this.addPage(new VaryColorsPanel(this));
        }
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
     * The pages edit the chart group, not a format.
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
