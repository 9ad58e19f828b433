/*
 * Callback interface that receives a SelectionChangedEvent when the book's selection changes.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface SelectionChangedListener extends EventListener {
    void selectionChanged(SelectionChangedEvent event);
}
