/*
 * Event carrying the JBook about to recalculate; getBook casts the event source back to JBook.
 */
package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Sent before the book recalculates.
 */
public class StartRecalcEvent extends EventObject {
    public static final long serialVersionUID = 1L;

    public StartRecalcEvent(final JBook book) {
        super(book);
    }

    public JBook getBook() {
        return (JBook)this.getSource();
    }
}
