package com.f1j.chart;

import com.f1j.mvc.MouseTool;
import com.quavivan.util.Obj;

class NullChartEventHandler extends Obj implements ChartEventHandler {
  /** 
   * Leaves every event unhandled.
   * @return false indicating that this is an unhandled event.
   */
  public boolean handleEvents(MouseTool[] events) {
    // Always returns false, so the caller falls back to its own handling.
    return false;
  }

  /**
   * Nothing listens for moves here.
   */
  public void userMove() {
  }
}
