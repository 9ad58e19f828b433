/*
 * Page showing the source's name in a text field, loaded from the source and written back on save.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ReportException;

import javax.swing.JTextField;

public class SourceNamePage extends SourcePage {
   private JTextField nameField;

   public SourceNamePage(SourceDialog dialog) {
      super(dialog, 1073741937);
   }

   protected void initControls() {
      super.initControls();
      this.nameField = super.getTextField(1073872957);
   }

   public void loadData() throws Throwable {
      super.loadData();
      this.nameField.setText(this.getSource().getName());
   }

   public void saveData() throws Throwable {
      super.saveData();

      try {
         this.getSource().setName(ReportDialogBase.getFieldText(this.nameField));
      } catch (Exception ex) {
         // A rejected name is rethrown as a ReportException tied to the name field.
         throw new ReportException(this.nameField, ex);
      }
   }
}
