/*
 * Event naming the JBook whose in-cell edit was canceled.
 */
package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Sent when in-cell editing is canceled.
 */
public class CancelEditEvent extends EventObject {
    public static final long serialVersionUID = 1L;

    public CancelEditEvent(final JBook book) {
        super(book);
    }

    public JBook getBook() {
        // The constructor accepts only a JBook, so this cast always holds.
        return (JBook)this.getSource();
    }
}
