/*
 * Backs the general tab: the row count of the designer's sheet, the column count in the options,
 * the book name and the enabled flag. save applies them in that order, and before each step it
 * names the field being processed to the shared reporter, so that an error points at that field.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.ReportException;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class GeneralPage extends OptionsPage {
  private JTextField rowsField;
  
  private JTextField colsField;
  
  private JTextField nameField;
  
  private JCheckBox enabledBox;
  
  GeneralPage(DesignerDialog designerDialog) {
    super(designerDialog, 1073741967);
  }
  
  protected void initControls() {
    super.initControls();
    this.rowsField = getTextField(1073872938);
    this.colsField = getTextField(1073872940);
    this.nameField = getTextField(1073872942);
    this.enabledBox = getCheckBox(1073872943);
  }
  
  public void load() {
    this.rowsField.setText(Integer.toString((getDesigner()).sheet.getRowCount()));
    DesignerOptions m = Designer.getOptions();
    this.colsField.setText(Integer.toString(m.getColumnCount()));
    this.nameField.setText((getDesigner()).book.getName());
    this.enabledBox.setSelected(m.isEnabled());
    // setSelected fires no ActionEvent, so the dependent controls are refreshed explicitly here.
    updateEnabled();
  }
  
  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == this.enabledBox)
      updateEnabled(); 
    super.actionPerformed(evt);
  }
  
  public void save() throws Throwable {
    ReportException reporter = getContext();
    try {
      // Fields are applied one by one, so a failure on a later field leaves the earlier ones
      // already set.
      reporter.setSource(this.rowsField, Resources.class, 1073741968);
      (getDesigner()).sheet.setRowCount(parseInt(this.rowsField));
      reporter.setSource(this.colsField, Resources.class, 1073741969);
      Designer.getOptions().setColumnCount(parseInt(this.colsField));
      reporter.setSource(this.nameField, Resources.class, 1073741970);
      (getDesigner()).book.setName(this.nameField.getText());
      // No source is set for the check box, so a failure here is reported against the name field.
      Designer.getOptions().setEnabled(this.enabledBox.isSelected());
    } catch (Throwable t) {
      // any failure is reported against the field being validated
      throw reporter;
    } 
  }
}
