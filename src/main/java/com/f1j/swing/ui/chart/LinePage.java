package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

/**
 * Format dialog of the line of selection type 3: line patterns only.
 */
public class LinePage extends ChartDialogBase
{
    /**
     * Static, so the dialog reopens on the tab last used in any instance.
     */
    private static int lastTab = 0;

    // Construction
    public LinePage(Panel panel, ChartModel model)
        throws F1Exception
    {
        super(panel, model, true, 1073741864);
        // Type 2 is the line sample (see SeriesPage), so this dialog has a line page with no fill
        // or marker page.
        this.checkSelection();
        this.addSeriesSection((short)2);
    }

    protected int getInitialIndex()
    {
        return lastTab;
    }

    protected void onTabSelected(int tab)
    {
        // Kept in a static so that the next instance opens on this tab.
        lastTab = tab;
    }

    boolean isSupported(short selectionType)
    {
        return selectionType == 3;
    }
}
