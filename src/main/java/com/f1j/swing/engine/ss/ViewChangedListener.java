/*
 * Callback interface that receives a ViewChangedEvent when the book's visible part changes.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface ViewChangedListener extends EventListener {
    void viewChanged(ViewChangedEvent event);
}
