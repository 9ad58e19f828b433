package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

/**
 * Series format dialog (selection type 9): the patterns of the series type, its data labels and
 * the options of its chart group (smoothing for line-type series, vary colors for the others).
 */
public class BubblePage extends ChartDialogBase
{
    /**
     * Static, so the dialog reopens on the tab last used in any instance.
     */
    private static int lastTab = 0;

    // Construction
    public BubblePage(Panel panel, ChartModel model)
        throws F1Exception
    {
        super(panel, model, true, 1073741869);
        this.checkSelection();
        this.addSeriesTypeSection();
        this.addDataLabelSection(false);
        this.addGroupOptionsSection();
    }

    /**
     * Series types 1, 8 and 11 are drawn as lines and can be smoothed; the other types only vary
     * their colours.
     */
    void addGroupOptionsSection()
        throws F1Exception
    {
        short seriesType = this.getChartModel().getSeriesType();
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

    boolean isSupported(short selectionType)
    {
        return selectionType == 9;
    }
}
