/*
 * Receives a CancelEditEvent when a book's in-cell edit is canceled.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface CancelEditListener extends EventListener {
    void cancelEdit(CancelEditEvent event);
}
