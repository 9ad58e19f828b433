/*
 * Callback interface that receives a StartEditEvent, which it may cancel, for in-cell edits.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface StartEditListener extends EventListener {
    void startEdit(StartEditEvent event);
}
