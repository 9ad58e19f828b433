package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Sent when the selection or the view of a chart shown in the book changes.
 */
public class ChartViewEvent extends EventObject {
    public static final long serialVersionUID = 1L;

    public ChartViewEvent(final Object source) {
        super(source);
    }

    /**
     * Copies only the source, as the event holds nothing else.
     */
    protected ChartViewEvent(final ChartViewEvent copy) {
        super(copy.getSource());
    }
}
