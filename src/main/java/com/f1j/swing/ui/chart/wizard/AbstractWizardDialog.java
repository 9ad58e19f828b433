/*
 * Base for the untabbed wizard dialogs. It takes its resources under the group lock and passes id
 * i as both range ends. It calls the owning panel's childIsActive on construction and on each
 * activation, and drops the panel when the window closes.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.Constants;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.Dialog;

import java.awt.event.WindowEvent;

abstract class AbstractWizardDialog extends Dialog
    implements Constants{

  public AbstractWizardDialog(Panel panel, boolean flag, int i)
  {
    super(panel, panel.getAdapter(), Resources.lockAndGetResources(panel.getAdapter().getGroup()), flag, i, i);
    this.panel = panel;
    notifyPanelActive();
  }

  public void windowActivated(WindowEvent windowevent)
  {
    notifyPanelActive();
  }

  public void windowClosed(WindowEvent windowevent)
  {
    super.windowClosed(windowevent);
    panel = null;
  }

  private void notifyPanelActive()
  {
    panel.childIsActive();
  }

  private Panel panel;
}
