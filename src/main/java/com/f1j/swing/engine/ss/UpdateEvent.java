package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Sent after the book has repainted changed contents.
 */
public class UpdateEvent extends EventObject {
    public static final long serialVersionUID = 1L;

    public UpdateEvent(final JBook book) {
        super(book);
    }

    /**
     * The source is always the JBook that sent the event.
     */
    public JBook getBook() {
        return (JBook)this.getSource();
    }
}
