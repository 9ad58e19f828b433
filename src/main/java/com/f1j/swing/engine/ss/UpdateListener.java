/*
 * Callback interface that receives an UpdateEvent after the book repaints changed contents.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface UpdateListener extends EventListener {
    void update(UpdateEvent event);
}
