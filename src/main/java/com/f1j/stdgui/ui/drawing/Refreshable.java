/*
 * Combines refresh-listener behavior with an explicit refresh call for controls.
 */
package com.f1j.stdgui.ui.drawing;

import com.f1j.stdgui.tools.RefreshListener;

public interface Refreshable extends RefreshListener
{
  /**
   * Refreshes this control.
   */
  public void refresh();
}
