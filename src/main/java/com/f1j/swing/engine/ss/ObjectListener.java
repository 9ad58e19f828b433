package com.f1j.swing.engine.ss;

import java.util.EventListener;

/**
 * Marker for listeners registered on the book's drawing objects.
 */
public interface ObjectListener extends EventListener {
}
