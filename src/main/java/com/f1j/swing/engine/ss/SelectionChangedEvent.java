package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Sent when the selection of the book changes.
 */
public class SelectionChangedEvent extends EventObject {
    public static final long serialVersionUID = 1L;

    public SelectionChangedEvent(final JBook book) {
        super(book);
    }

    /**
     * The source is always the JBook given to the constructor, so the cast holds.
     */
    public JBook getBook() {
        return (JBook)this.getSource();
    }
}
