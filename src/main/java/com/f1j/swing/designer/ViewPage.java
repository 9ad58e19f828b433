/*
 * Backs the view tab: check boxes for grid, headers and tips, plus a choice between default and
 * custom tips with custom text. save writes each setting to the options and, for all but headers,
 * to the designer's current view as well.
 */
package com.f1j.swing.designer;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class ViewPage extends OptionsPage {
  private JCheckBox gridBox;
  
  private JCheckBox headersBox;
  
  private JCheckBox tipsBox;
  
  private JRadioButton customRadio;
  
  private JRadioButton defaultRadio;
  
  private JTextField customField;
  
  ViewPage(DesignerDialog designerDialog) {
    super(designerDialog, 1073741966);
  }
  
  protected void initControls() {
    super.initControls();
    this.gridBox = getCheckBox(1073872929);
    this.headersBox = getCheckBox(1073872930);
    this.tipsBox = getCheckBox(1073872932);
    this.customField = getTextField(1073872936);
    this.customRadio = getRadioButton(1073872933);
    this.defaultRadio = getRadioButton(1073872934);
  }
  
  public void load() {
    this.gridBox.setSelected(Designer.getOptions().isShowGrid());
    this.headersBox.setSelected(Designer.getOptions().isShowHeaders());
    this.tipsBox.setSelected(Designer.getOptions().isShowTips());
    if (Designer.getOptions().isCustomTips()) {
      this.customRadio.setSelected(true);
    } else {
      this.defaultRadio.setSelected(true);
    } 
    this.customField.setText(Designer.getOptions().getCustomTipText());
    // setSelected fires no ActionEvent, so the enabled state is synced here.
    updateEnabled();
  }
  
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == this.tipsBox)
      updateEnabled(); 
    super.actionPerformed(evt);
  }
  
  /**
   * The tip style radios and the text field are usable only while tips are on.
   */
  protected void updateEnabled() {
    this.customRadio.setEnabled(this.tipsBox.isSelected());
    this.defaultRadio.setEnabled(this.tipsBox.isSelected());
    this.customField.setEnabled(this.tipsBox.isSelected());
  }
  
  public void save() throws Throwable {
    Designer designer = getDesigner();
    Designer.getOptions().setShowGrid(this.gridBox.isSelected());
    designer.getView().setShowGrid(this.gridBox.isSelected());
    Designer.getOptions().setShowHeaders(this.headersBox.isSelected());
    Designer.getOptions().setShowTips(this.tipsBox.isSelected());
    designer.getView().setShowTips(this.tipsBox.isSelected());
    Designer.getOptions().setCustomTips(this.customRadio.isSelected());
    // The view takes the inverse flag: with custom selected, default tips are off.
    designer.getView().setDefaultTips(!this.customRadio.isSelected());
    Designer.getOptions().setCustomTipText(this.customField.getText());
    designer.getView().setCustomTipText(this.customField.getText());
  }
}
