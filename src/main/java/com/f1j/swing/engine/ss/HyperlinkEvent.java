package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Sent when a hyperlink in the book is clicked; target 0 is a reference in a book, other values an
 * address handed to the browser.
 */
public class HyperlinkEvent extends EventObject {
    public static final long serialVersionUID = 1L;
    private final String subject;
    private final int target;

    /**
     * subject is the reference or address; target chooses how it is followed.
     */
    public HyperlinkEvent(final JBook book, final String subject, final int target) {
        super(book);
        this.subject = subject;
        this.target = target;
    }

    public String getSubject() {
        return this.subject;
    }

    public int getTarget() {
        return this.target;
    }
}
