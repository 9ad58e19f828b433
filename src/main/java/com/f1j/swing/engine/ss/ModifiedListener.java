/*
 * Callback interface that receives a ModifiedEvent each time a book's contents change.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface ModifiedListener extends EventListener {
    void modified(ModifiedEvent event);
}
