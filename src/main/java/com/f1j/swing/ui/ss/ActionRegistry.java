package com.f1j.swing.ui.ss;

import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.ChartTool;

/**
 * Registers command handlers with a panel: a registered handler receives the panel's UI events
 * (the UI listeners are kept by the panel's adapter).
 */
public class ActionRegistry {
    private final Panel panel;

    private ActionRegistry(final Panel panel) {
        this.panel = panel;
    }

    public static ActionRegistry forPanel(final Panel panel) {
        return new ActionRegistry(panel);
    }

    public void register(final ChartTool handler) {
        this.panel.getAdapter().addUIListener(handler);
    }
}
