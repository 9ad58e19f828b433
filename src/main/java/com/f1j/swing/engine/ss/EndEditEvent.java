/*
 * Carries the text of a JBook's in-cell edit; a listener can rewrite that text in place or set the
 * canceled flag.
 */
package com.f1j.swing.engine.ss;

import com.quavivan.util.TextBuffer;

import java.util.EventObject;

/**
 * Sent by the book for in-cell editing; a listener may cancel the edit.
 */
public class EndEditEvent extends EventObject {
    public static final long serialVersionUID = 1L;
    /**
     * Kept by reference, so setEditString writes into the caller's buffer.
     */
    private transient TextBuffer text;
    private boolean canceled;

    public EndEditEvent(final JBook book, final TextBuffer text) {
        super(book);
        this.text = text;
    }

    public String getEditString() {
        // Null when the event was built without a buffer.
        return this.text == null ? null : this.text.toString();
    }

    public void setEditString(final String s) {
        this.text.setLength(0);
        this.text.appendString(s);
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public void setCanceled(final boolean canceled) {
        this.canceled = canceled;
    }
}
