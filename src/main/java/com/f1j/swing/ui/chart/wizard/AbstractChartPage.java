/*
 * Base for chart wizard pages. Each page takes its resources under the group lock, records its
 * resource range and keeps its host as the dialog. It builds its own JChart over the document of
 * the wizard's working model. getChartModel reads the dialog's model, while getModel reads
 * ChartWizardDialog.getModel, the working copy held in the wizard state. The host must therefore
 * be a ChartWizardDialog from construction on.
 */
package com.f1j.swing.ui.chart.wizard;

import com.f1j.chart.ChartDocument;
import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.chart.Format;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.engine.chart.JChart;
import com.f1j.swing.tools.ListenerScope;
import com.f1j.swing.tools.ToolHost;
import com.quavivan.util.ObjConst;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

abstract class AbstractChartPage extends ListenerScope
    implements Constants {

  AbstractChartPage(AbstractChartDialog parent, int i)
  {
    // A single resource id serves as both ends of the range.
    this(parent, i, i);
  }

  AbstractChartPage(ToolHost toolhost, int i, int j)
  {
    super(toolhost, Resources.lockAndGetResources(toolhost.getGroup()));
    setResourceRange(i, j);
    // The dialog must be stored before the chart is built, because getChartRoot reaches the model
    // through getDialog.
    dialog = (AbstractChartDialog)getHost();
    chart = JChart.create(getChartRoot());
  }

  protected ChartModel getChartModel()
  {
    return dialog.getChartModel();
  }

  protected Panel getPanel()
  {
    return dialog.syncSelection();
  }

  protected JChart getChart()
  {
    return chart;
  }

  public boolean isChartPage()
  {
    return true;
  }

  protected void disposePanel()
  {
    // The chart is detached and destroyed before the superclass disposes the rest, and getChart
    // returns null afterwards.
    remove(chart);
    chart.destroy();
    chart = null;
    super.disposePanel();
  }

  /**
   * The wizard closes: the page releases its chart.
   */
  public void onClose()
  {
    disposePanel();
  }

  void validateIfNeeded()
  {
    if(!ObjConst.isValidationDeferred())
      validate();
  }

  JLabel createLabel(int id, JChart victim)
  {
    JLabel label = new JLabel(getResourceString(id));
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setPreferredSize(victim.getPreferredSize());
    label.setOpaque(true);
    Format format = victim.getChartModel().getChartFormat();
    // The format stores palette indices; each one is turned into an RGB value through the palette
    // and then wrapped in a Color.
    Color patternFG = new Color(format.getPalette().getColor(format.fill().getForeColorIndex()));
    Color lineColor = new Color(format.getPalette().getColor(format.line().getColorIndex()));
    label.setBackground(patternFG);
    label.setBorder(BorderFactory.createLineBorder(lineColor));
    label.setVisible(false);
    return label;
  }

  protected ChartWizardDialog getDialog()
  {
    return (ChartWizardDialog)dialog;
  }

  ChartDocument getChartRoot()
  {
    return getModel().getDocument();
  }

  ChartModel getModel()
  {
    return getDialog().getModel();
  }

  private AbstractChartDialog dialog;

  private JChart chart;
}
