/*
 * Receives an EndRecalcEvent after a book recalculates, whether completed or interrupted.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface EndRecalcListener extends EventListener {
    void endRecalc(EndRecalcEvent event);
}
