package com.f1j.swing.ui.chart;

import java.awt.event.ActionEvent;

/**
 * A page of the options of a chart group: some of its controls are enabled by others, so their
 * enabled state is brought up to date after the page is filled and after each change.
 */
abstract class ChartGroupPanelBase extends ChartPanelBase {
    ChartGroupPanelBase(ChartDialogBase dialog, int titleId) {
        super(dialog, titleId);
    }

    protected abstract void updateEnabledState();

    public void load() throws Throwable {
        super.load();
        updateEnabledState();
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        updateEnabledState();
    }
}
