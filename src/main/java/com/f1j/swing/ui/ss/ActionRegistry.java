package com.f1j.swing.ui.ss;

import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ChartTool;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.ui.chart.ChartCommandHandler;
import com.f1j.swing.ui.drawing.DrawingActions;
import com.f1j.swing.ui.ss.report.ReportEditHandler;
import com.f1j.ui.ChartEvent;

import java.awt.Component;
import java.util.Vector;

/**
 * Registers command handlers with a panel: a registered handler receives the panel's UI events
 * (the UI listeners are kept by the panel's adapter). A JBook makes one as its UI factory (loaded
 * by name, so the book runs without the ui packages), with the chart, drawing and report handlers: the
 * handlers registered with it get the book's UI events through it and end with it, and the
 * commands sent to it go to the handler that took the last event.
 */
public class ActionRegistry extends ChartTool {
    /** the handlers of a book's factory; null for a registry that adds them to the adapter */
    private final Vector handlers;
    /** the handler that took the book's last UI event: the commands go to it */
    private ChartTool current;

    private ActionRegistry(final Panel panel) {
        super(panel, null);
        // With no list, register adds each handler straight to the adapter, and dispose leaves
        // them there.
        this.handlers = null;
    }

    public ActionRegistry(final JBook book) {
        super(book, Resources.lockAndGetResources(book.getAdapter().getGroup()));
        this.handlers = new Vector();
        // the commands of the book's charts and drawings
        this.register(new ChartCommandHandler(book));
        this.register(new DrawingActions(book));
        // the commands of the report bands (the band tabs in report design mode)
        this.register(new ReportEditHandler(book));
    }

    /** The book's UI factory, or a registry of its own for a panel without one. */
    public static ActionRegistry forPanel(final Panel panel) {
        // The book's factory is reused so that handlers share its events; any other panel gets a
        // fresh registry.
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
            // Works on a snapshot, so a handler registered during the event does not disturb the
            // loop.
            final Object[] list = this.handlers.toArray();
            for (int i = 0; i < list.length; ++i) {
                // Every handler gets the event. The last one in registration order that takes it
                // becomes current.
                if (((ChartTool)list[i]).takes(event)) {
                    this.current = (ChartTool)list[i];
                }
                ((ChartTool)list[i]).handleEvent(event);
            }
        }
    }

    public boolean executeCommand(final int command, final int index, final Component source) {
        // Until a handler has taken an event, no command is run and false is returned.
        return this.current != null && this.current.executeCommand(command, index, source);
    }

    public boolean updateCommandState(final CommandState state, final Component item) {
        return this.current != null && this.current.updateCommandState(state, item);
    }

    /** Stops taking the book's UI events; the registered handlers end with it. */
    public void dispose() {
        super.dispose();
        // Only handlers held in the list are disposed; those added to an adapter are not.
        if (this.handlers != null) {
            for (int i = 0; i < this.handlers.size(); ++i) {
                ((ChartTool)this.handlers.elementAt(i)).dispose();
            }
            // The list is emptied, so a second dispose disposes nothing again.
            this.handlers.removeAllElements();
        }
    }
}
