/*
 * Event carrying the JBook whose contents changed; getBook casts the event source back to JBook.
 */
package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Sent when the book's contents change.
 */
public class ModifiedEvent extends EventObject {
    public static final long serialVersionUID = 1L;

    public ModifiedEvent(final JBook book) {
        super(book);
    }

    public JBook getBook() {
        return (JBook)this.getSource();
    }
}
