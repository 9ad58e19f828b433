package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface HyperlinkListener extends EventListener {
    /**
     * Returns true when the listener has handled the link, so the book does not follow it.
     */
    boolean hyperlinkClicked(HyperlinkEvent event);
}
