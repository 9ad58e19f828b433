/*
 * Base for tabbed chart dialogs. It holds the owning Panel and the ChartModel being edited, and
 * takes its title from resource string i, looked up under the lock of the panel's group. It calls
 * the panel's childIsActive on construction and on each window activation. On close it drops both
 * references, so syncSelection and getChartModel return null afterwards.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.mvc.SheetChartRef;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.TabbedDialog;
import com.quavivan.util.F1Exception;

import java.awt.event.WindowEvent;

abstract class AbstractChartDialog extends TabbedDialog
    implements Constants
{

  public AbstractChartDialog(Panel panel, ChartModel chartmodel, boolean flag, int i, boolean flag1)
  {
    super(panel, panel.getAdapter(), flag, Resources.lockAndGetResources(panel.getAdapter().getGroup()).getString(i), flag1);
    this.panel = panel;
    model = chartmodel;
    notifyPanelActive();
  }

  protected Panel syncSelection()
  {
    return panel;
  }

  protected ChartModel getChartModel()
  {
    return model;
  }

  public void windowActivated(WindowEvent e)
  {
    notifyPanelActive();
  }

  public void windowClosed(WindowEvent e)
  {
    super.windowClosed(e);
    panel = null;
    model = null;
  }

  protected SheetChartRef createModel() throws F1Exception
  {
    // The new sheet reference is named after the dialog's current title.
    return model.createSheetRef(getTitle());
  }

  private void notifyPanelActive()
  {
    panel.childIsActive();
  }

  private Panel panel;

  private ChartModel model;
}
