package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Sent after the book recalculated; isCompleted is false when the recalculation was interrupted.
 */
public class EndRecalcEvent extends EventObject {
    public static final long serialVersionUID = 1L;
    /**
     * Fixed when the event is made; listeners cannot change it.
     */
    private final boolean completed;

    public EndRecalcEvent(final JBook book, final boolean completed) {
        super(book);
        this.completed = completed;
    }

    public boolean isCompleted() {
        return this.completed;
    }
}
