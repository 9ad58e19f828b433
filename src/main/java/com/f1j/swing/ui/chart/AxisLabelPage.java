/*
 * Builds a chart dialog for axis labels that accepts seven selection types and adds one series
 * section. It reopens on the tab last chosen in any instance, which it keeps in a static field.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

public class AxisLabelPage extends ChartDialogBase
{
    /**
     * Static, so the index stored by onTabSelected is what getInitialIndex returns to every later
     * instance of this class.
     */
    private static int lastTab = 0;

    // Construction
    public AxisLabelPage(Panel panel, ChartModel model)
        throws F1Exception
    {
        super(panel, model, true, 1073741863);
        this.checkSelection();
        this.addSeriesSection((short)2);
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
        switch (selectionType)
        {
            case 7:
            case 8:
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            return true;

            default:
        }

        return false;
    }
}
