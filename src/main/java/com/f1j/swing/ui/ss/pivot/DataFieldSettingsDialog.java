package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.SummaryFieldSettings;
import com.f1j.swing.engine.ss.JBook;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Dialog for the settings of a data (summary) field: its name and the number format of its values;
 * OK writes the settings back to the field.
 */
public class DataFieldSettingsDialog extends PivotBaseDialog {
   private final Field field;
   private final SummaryFieldSettings settings;
   private JTextField nameField;
   private JButton numberButton;

   public DataFieldSettingsDialog(JBook book, Field field) {
      super(book, true, 1073741870);
      this.field = field;
      // The settings are held for this dialog; the number format dialog edits this same object.
      this.settings = field.getSummaryFieldSettings();
   }

   protected void initLayout() {
      super.initLayout();
      this.nameField = this.getTextField(1073873023);
      this.numberButton = this.getButton(1073873025);
   }

   public void populate() {
      // The summary field cannot be renamed here; its name is shown only.
      this.nameField.setText(this.field.getName());
      this.nameField.setEditable(false);
   }

   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == this.numberButton) {
         // The number format is stored in the held settings only; the field gets them in set on
         // OK.
         new NumberFormatDialog(this.getJBook(), this.settings).show();
      } else {
         super.actionPerformed(event);
      }

   }

   public void set() throws Throwable {
      // Writes back the settings, including any number format chosen from the sub dialog.
      this.field.setSummaryFieldSettings(this.settings);
   }
}
