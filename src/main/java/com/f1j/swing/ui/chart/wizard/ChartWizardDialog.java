/*
 * First step of the chart wizard: a tabbed dialog with a type page and a series names page, both
 * editing the working model held in a ChartWizardState. OK stores the bounds and the type page
 * offsets in the state, then opens a properties dialog on that same state. Cancel runs the state's
 * apply. Closing the window marks the state finished. The second constructor resumes from an
 * existing state.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.TabbedDialog;
import com.f1j.swing.ui.chart.ChartPropertiesDialog;
import com.quavivan.util.ObjConst;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

public class ChartWizardDialog extends AbstractChartDialog {

  public ChartWizardDialog(Panel panel, ChartModel chartmodel)
  {
    super(panel, chartmodel, true, 1073741999, true);
    // the wizard's own footer buttons take the place of the apply button
    setApplyVisible(false);
    // The edited model becomes the state's apply target and a fresh copy becomes the working model
    // that the pages edit through getModel.
    state = new ChartWizardState(getChartModel(), getChartModel().copy());
    addPage(chartPanel = new ChartTypePage(this, 0, 0));
    addPage(new SeriesNamesPage(this));
    initDefaults();
  }

  public ChartWizardDialog(Panel panel, ChartWizardState wizardstate)
  {
    // When resuming, the base dialog's model is the state's working model too.
    super(panel, wizardstate.getOtherModel(), true, 1073741999, true);
    // the wizard's own footer buttons take the place of the apply button
    setApplyVisible(false);
    state = wizardstate;
    // The type page reopens at the offsets saved by an earlier OK.
    addPage(chartPanel = new ChartTypePage(this, wizardstate.getOffsetX(), wizardstate.getOffsetY()));
    addPage(new SeriesNamesPage(this));
    initDefaults();
  }

  public void actionPerformed(ActionEvent e)
  {
    // The superclass handles its own buttons first; the footer buttons added in initLayout are
    // handled below.
    super.actionPerformed(e);
    Object source = e.getSource();

    if(source == okButton)
    {
      dispose();
      // The saved bounds let the next dialog place itself through positionDialog.
      state.setBounds(getBounds());
      state.setOffset(chartPanel.getOffsetX(), chartPanel.getOffsetY());

      getLock();
      try {
        // The properties dialog class is looked up by name. If it is absent,
        // ClassNotFoundException leads to ChartPropertiesDialog instead. The return inside try
        // still passes through finally, so the lock is released on both paths.
        Class cls = Class.forName("com.f1j.swing.ui.ss.agi");
        TabbedDialog properties = (TabbedDialog)ObjConst.newInstance(cls, new Object[] { syncSelection(), state });
        properties.show();
        return;
      } catch(ClassNotFoundException e1) {
        ChartPropertiesDialog properties = new ChartPropertiesDialog(syncSelection(), state);
        properties.show();
      } finally {
        releaseLock();
      }
    } else
    if(source == cancelButton)
    {
      dispose();
      // Cancel writes the working model's document into the original through apply, which merges
      // or copies as the state was set.
      state.apply();
    }
  }

  public ChartWizardState getWizardState()
  {
    return state;
  }

  /**
   * Closing the window ends the wizard without a chart: the state is marked finished.
   */
  public void windowClosing(WindowEvent e)
  {
    state.finish();
    super.windowClosing(e);
  }

  protected void initLayout()
  {
    super.initLayout();
    previousButton = addFooterButton(1073872980);
    okButton = addFooterButton(1073872981);
    cancelButton = addFooterButton(1073872982);
    previousButton.setEnabled(false);
  }

  protected int getInitialIndex()
  {
    // currentTab is static and shared by every wizard; onTabSelected resets it to 0 whatever i is,
    // so each wizard opens on the first tab.
    return currentTab;
  }

  protected void onTabSelected(int i)
  {
    currentTab = 0;
  }

  protected void placeWindow()
  {
    // Once an earlier step has stored bounds, this dialog lines up with them instead of the
    // default placement.
    if(state.hasBounds()) {
      state.positionDialog(this);
    }
    else {
      super.placeWindow();
    }
  }

  ChartModel getModel()
  {
    return state.getOtherModel();
  }

  //This Method just enables or disables the buttons on the button panel
  void refreshPages(boolean flag)
  {
    // Enables or disables OK and Cancel together; the Previous button stays disabled.
    okButton.setEnabled(flag);
    cancelButton.setEnabled(flag);
  }

  private void initDefaults()
  {
  }

  private ChartTypePage chartPanel;

  private JButton previousButton;

  private JButton okButton;

  private JButton cancelButton;

  private ChartWizardState state;

  private static int currentTab = 0;
}
