/*
 * Builds a chart dialog that accepts four selection types and adds a single series section,
 * reopening on the tab last chosen in any instance.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

public class AxisPositionPage extends ChartDialogBase
{
    private static int lastTab = 0;

    // Construction
    public AxisPositionPage(Panel panel, ChartModel model)
        throws F1Exception
    {
        super(panel, model, true, 1073741853);
        this.checkSelection();
        this.addSeriesSection((short)0);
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
     * Returns true only for types 17, 18, 20 and 21; every other value falls to the default and
     * yields false.
     */
    boolean isSupported(short selectionType)
    {
        switch (selectionType)
        {
            case 17:
            case 18:
            case 20:
            case 21:
            return true;

            default:
        }

        return false;
    }
}
