/*
 * Two callbacks: one for a chart's selection change, one for its view change.
 */
package com.f1j.swing.engine.ss;

import java.util.EventListener;

public interface ChartViewListener extends EventListener {
    void selectionChanged(ChartViewEvent event);

    void viewChanged(ChartViewEvent event);
}
