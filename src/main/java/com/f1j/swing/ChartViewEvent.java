package com.f1j.swing;

/**
 * Puts the engine chart view event in this package; instances are built by copying one.
 */
public class ChartViewEvent extends com.f1j.swing.engine.ss.ChartViewEvent {

   ChartViewEvent(com.f1j.swing.engine.ss.ChartViewEvent copy) {
      super(copy);
   }
}
