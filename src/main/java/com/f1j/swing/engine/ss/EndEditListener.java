/*
 * Receives each EndEditEvent; it may change the edit text or cancel it.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface EndEditListener extends EventListener {
    void endEdit(EndEditEvent event);
}
