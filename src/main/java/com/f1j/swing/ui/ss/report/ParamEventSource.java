/*
 * Sends cell and value events from a QueryParamsModel to its registered listeners through a
 * ListenerNotifier. Each source builds one CellEvent and one ValueEvent and reuses them. Each fire
 * call sets the event's position or enumerator and then fires it, so the shared event always holds
 * the latest values. clone and copy carry the dispatcher's listener list over to another source
 * for the same owner.
 */
package com.f1j.swing.ui.ss.report;

import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ListenerNotifier;
import com.quavivan.util.Obj;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Multicast event source for parameter grid events
 */
public class ParamEventSource extends Obj
{
    final QueryParamsModel owner;

    private final ListenerNotifier dispatcher = new ListenerNotifier()
    {
        // Each listener is cast to QueryEditor.CellListener and the event to CellEvent, and the
        // event's own dispatch method decides which listener call is made.
        protected void notifyListener(EventListener listener, EventObject evt)
            throws F1Exception
        {
            ((CellEvent) evt).dispatch((QueryEditor.CellListener) listener);
        }
    };

    private final CellEvent cellEvent;

    private final ValueEvent valueEvent;

    public ParamEventSource(QueryParamsModel model)
    {
        owner = model;

        cellEvent = new CellEvent(model)
        {
            protected void dispatch(QueryEditor.CellListener listener)
            {
                // The row goes first and the column second, as setPosition stored them for this
                // firing.
                listener.cellChanged(super.row, column);
            }
        };

        valueEvent = new ValueEvent(model)
        {
        };
    }

    /**
     * Clones shared registry and listener dispatch list.
     */
    public Copyable clone(CopyInfo info)
    {
        ParamEventSource s = new ParamEventSource(owner);
        s.copy(this, info);
        return s;
    }

    /**
     * Shares registry and dispatch list.
     */
    public void copy(Copyable src, CopyInfo info)
    {
        ParamEventSource s = (ParamEventSource) src;
        dispatcher.copyFrom(s.dispatcher, info);
    }

    /**
     * Fires a cell event to all registered listeners.
     */
    public void fireCell(int row, int column) throws F1Exception
    {
        cellEvent.setPosition(row, column);
        dispatcher.fireEvent(cellEvent);
    }

    /** Fires a value event to all listeners registered */
    public void fireValue(QueryEditor.ParamValueEnumerator enumerator) throws F1Exception
    {
        valueEvent.setValue(enumerator);
        dispatcher.fireEvent(valueEvent);
    }
}
