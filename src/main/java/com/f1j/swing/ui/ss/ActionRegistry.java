package com.f1j.swing.ui.ss;

import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ChartTool;
import com.f1j.ui.ChartEvent;

import java.util.Vector;

/**
 * Registers command handlers with a panel: a registered handler receives the panel's UI events
 * (the UI listeners are kept by the panel's adapter). A JBook makes one as its UI factory (loaded
 * by name, so the book runs without the ui packages): the handlers registered with it get the
 * book's UI events through it and end with it.
 */
public class ActionRegistry extends ChartTool {
    /** the handlers of a book's factory; null for a registry that adds them to the adapter */
    private final Vector handlers;

    private ActionRegistry(final Panel panel) {
        super(panel, null);
        this.handlers = null;
    }

    public ActionRegistry(final JBook book) {
        super(book, Resources.lockAndGetResources(book.getAdapter().getGroup()));
        this.handlers = new Vector();
    }

    /** The book's UI factory, or a registry of its own for a panel without one. */
    public static ActionRegistry forPanel(final Panel panel) {
        if (panel instanceof JBook && ((JBook)panel).getUIFactoryUI() instanceof ActionRegistry) {
            return (ActionRegistry)((JBook)panel).getUIFactoryUI();
        }
        return new ActionRegistry(panel);
    }

    public void register(final ChartTool handler) {
        if (this.handlers == null) {
            this.panel.getAdapter().addUIListener(handler);
        }
        else {
            this.handlers.addElement(handler);
        }
    }

    public void handleEvent(final ChartEvent event) {
        if (this.handlers != null) {
            final Object[] list = this.handlers.toArray();
            for (int i = 0; i < list.length; ++i) {
                ((ChartTool)list[i]).handleEvent(event);
            }
        }
    }

    /** Stops taking the book's UI events; the registered handlers end with it. */
    public void dispose() {
        super.dispose();
        if (this.handlers != null) {
            for (int i = 0; i < this.handlers.size(); ++i) {
                ((ChartTool)this.handlers.elementAt(i)).dispose();
            }
            this.handlers.removeAllElements();
        }
    }
}
