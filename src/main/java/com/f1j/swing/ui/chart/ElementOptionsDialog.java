package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;

/**
 * The 3-D view of the chart, as the chart command 1073742010 opens it (enabled while the chart
 * or type 3 is selected): the rotation dialog with its live preview.
 */
public class ElementOptionsDialog extends ThreeDRotationDialog
{
    public ElementOptionsDialog(Panel panel, ChartModel model)
    {
        super(panel, model);
    }
}
