package com.f1j.chart;

import com.f1j.mvc.MouseTool;

/**
 * Handles the tools that {@link ChartInputHandler} does not dispatch itself.
 */
public interface ChartEventHandler {

  /**
   * Returns true if one of the given tools was handled.
   */
  public boolean handleEvents(MouseTool[] events);

  /**
   * Told when the user starts to move a part of the chart with the mouse.
   */
  public void userMove();

}
