package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.Dialog;

import javax.swing.JComponent;

/**
 * A single-form dialog on a chart's model, such as the 3-D view: it is built from its template
 * of the chart resources and works on the model of the chart panel it was opened for.
 */
public abstract class ChartModelDialog extends Dialog {
    protected ChartModel model;
    protected Panel panel;

    protected ChartModelDialog(Panel panel, ChartModel model, boolean modal, int dialogId) {
        super(panel, panel.getAdapter(), panel.getAdapter().getGroup(),
                Resources.lockAndGetResources(panel.getAdapter().getGroup()), modal, dialogId, 0);
        this.panel = panel;
        this.model = model;
    }

    /** The title well of the dialog. */
    protected JComponent getTitleComponent() {
        return getTitleBar();
    }

    public void windowActivated(java.awt.event.WindowEvent e) {
        if (panel != null) {
            panel.getAdapter().childIsActive();
        }
    }

    public void windowClosed(java.awt.event.WindowEvent e) {
        super.windowClosed(e);
        panel = null;
    }
}
