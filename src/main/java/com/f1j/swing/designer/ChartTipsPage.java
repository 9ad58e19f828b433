/*
 * Backs the chart tips tab with one check box bound to the group's m_bShowChartTips flag, which
 * load reads and save writes back.
 */
package com.f1j.swing.designer;

import javax.swing.JCheckBox;

class ChartTipsPage extends OptionsPage {
  private JCheckBox chartTipsBox;
  
  ChartTipsPage(DesignerDialog dialog) {
    super(dialog, 1073741964);
  }
  
  protected void initControls() {
    super.initControls();
    this.chartTipsBox = getCheckBox(1073872922);
  }
  
  public void load() {
    this.chartTipsBox.setSelected((getDesigner()).getGroup().m_bShowChartTips);
  }
  
  public void save() throws Throwable {
    (getDesigner()).getGroup().m_bShowChartTips = this.chartTipsBox.isSelected();
  }
}
