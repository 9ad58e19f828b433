package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

/**
 * Format dialog of the filled areas of selection types 2 and 6 (border, fill and the options of their chart group).
 */
public class BarPage extends ChartDialogBase
{
    /**
     * Static, so the dialog reopens on the tab last used in any instance.
     */
    private static int lastTab = 0;

    // Construction
    public BarPage(Panel panel, ChartModel model)
        throws F1Exception
    {
        super(panel, model, true, 1073741852);
        this.checkSelection();
        this.addSeriesSection((short)3);
        this.addPage(new ChartGroupOptionsPanel(this));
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
        return selectionType == 2 || selectionType == 6;
    }
}
