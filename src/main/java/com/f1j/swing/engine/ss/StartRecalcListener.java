/*
 * Callback interface that receives a StartRecalcEvent before the book recalculates.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface StartRecalcListener extends EventListener {
    void startRecalc(StartRecalcEvent event);
}
