package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

/**
 * Chart area format dialog (selection type 1): patterns with shadow, font and plotting options.
 */
public class GeneralPage extends ChartDialogBase
{
    /**
     * Static, so the dialog reopens on the tab last used in any instance.
     */
    private static int lastTab = 0;

    // Construction
    public GeneralPage(Panel panel, ChartModel model)
        throws F1Exception
    {
        super(panel, model, true, 1073741851);
        this.checkSelection();
        this.addSeriesSection((short)1);
        this.addLabelSection();
        this.refreshPages(false);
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
        return selectionType == 1;
    }
}
