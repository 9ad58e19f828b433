/*
 * Builds a chart dialog with only a label section, accepting selection type 22 alone and starting
 * on the tab last chosen in any instance.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

public class AxisTextPage extends ChartDialogBase
{
    private static int lastTab = 0;

    // Construction
    public AxisTextPage(Panel panel, ChartModel model)
        throws F1Exception
    {
        super(panel, model, true, 1073741862);
        this.checkSelection();
        // No series section is added here, unlike AxisLabelPage and AxisPositionPage.
        this.addLabelSection();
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
        return selectionType == 22;
    }
}
