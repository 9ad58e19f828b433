/*
 * Edits the row, column or page field's settings object, fetched once when the dialog is made.
 * populate copies its subtotal type, custom functions and show-all-items flag into the controls.
 * The auto-sort, layout and number format buttons open sub-dialogs on that same object. set writes
 * the radio choice and function selection into it and hands it back to the field with
 * setFieldSettings. The function list is enabled only while the custom radio button is selected.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.BaseFieldSettings;
import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.SortedListPane;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog for the settings of a row, column or page field: subtotals (automatic, custom functions
 * or none) and items without data, with the auto-sort, layout and number format dialogs on the
 * same settings; OK writes the settings back to the field.
 */
public class FieldSettingsDialog extends PivotBaseDialog {
   /** The summary functions in the order of the function list; their names follow 1073741880. */
   private static final BaseFieldSettings.EFunctionType[] FUNCTIONS = { BaseFieldSettings.EFunctionType.eSum, BaseFieldSettings.EFunctionType.eCount, BaseFieldSettings.EFunctionType.eAverage, BaseFieldSettings.EFunctionType.eMax, BaseFieldSettings.EFunctionType.eMin, BaseFieldSettings.EFunctionType.eProduct, BaseFieldSettings.EFunctionType.eCountNums, BaseFieldSettings.EFunctionType.eStdDev, BaseFieldSettings.EFunctionType.eStdDevP, BaseFieldSettings.EFunctionType.eVar, BaseFieldSettings.EFunctionType.eVarP };
   private final Field field;
   /**
    * Passed to every sub-dialog and back to the field in set, so all of them work on one object.
    */
   private final FieldSettings settings;
   private JTextField nameField;
   private JRadioButton automaticButton;
   private JRadioButton customButton;
   private JRadioButton noneButton;
   private SortedListPane functionList;
   private JCheckBox showAllItemsBox;
   private JButton advancedButton;
   private JButton layoutButton;
   private JButton numberButton;

   public FieldSettingsDialog(JBook book, Field field) {
      super(book, true, 1073741868);
      this.field = field;
      this.settings = field.getFieldSettings();
   }

   /**
    * populate, updateControls, actionPerformed and set all read these fields, so they stay null
    * until this has run.
    */
   protected void initLayout() {
      super.initLayout();
      this.nameField = this.getTextField(1073872989);
      this.automaticButton = this.getRadioButton(1073872990);
      this.customButton = this.getRadioButton(1073872991);
      this.noneButton = this.getRadioButton(1073872992);
      this.functionList = this.getListPane(1073872993);
      this.showAllItemsBox = this.getCheckBox(1073872994);
      this.advancedButton = this.getButton(1073872995);
      this.layoutButton = this.getButton(1073872996);
      this.numberButton = this.getButton(1073872997);
      // Several custom subtotals may be chosen at once.
      this.functionList.setSelectionMode(2);
   }

   public void populate() {
      // The field cannot be renamed here; its name is shown only.
      this.nameField.setText(this.settings.getName());
      this.nameField.setEditable(false);
      FieldSettings.ESubtotalType type = this.settings.getSubtotalType();
      this.automaticButton.setSelected(type == FieldSettings.ESubtotalType.eAutomatic);
      this.customButton.setSelected(type == FieldSettings.ESubtotalType.eCustom);
      this.noneButton.setSelected(type == FieldSettings.ESubtotalType.eNone);
      this.functionList.clearItems();

      // Row i of the list is named by resource 1073741880 + i and stands for FUNCTIONS[i]; for
      // example, row 2 is eAverage.
      for(int i = 0; i < FUNCTIONS.length; ++i) {
         this.functionList.addItem(this.getResourceString(1073741880 + i));
      }

      // Sized for every function; only the first count entries are copied out below. If
      // isSubtotalEnabled throws, the functions found before the failure stay selected.
      int[] selected = new int[FUNCTIONS.length];
      int count = 0;

      try {
         for(int i = 0; i < FUNCTIONS.length; ++i) {
            if (this.settings.isSubtotalEnabled(FUNCTIONS[i])) {
               selected[count++] = i;
            }
         }
      } catch (Throwable e) {
         this.handleError(e);
      }

      int[] indices = new int[count];
      System.arraycopy(selected, 0, indices, 0, count);
      this.functionList.setSelectedIndices(indices);
      this.showAllItemsBox.setSelected(this.settings.isShowingAllItems());
      this.updateControls();
   }

   // The function list only applies to custom subtotals.
   protected void updateControls() {
      this.functionList.setEnabled(this.customButton.isSelected());
   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      // The three subtotal radio buttons only refresh the enabled state of the list. Other sources
      // open a sub-dialog or fall through to the base handler.
      if (source != this.automaticButton && source != this.customButton && source != this.noneButton) {
         if (source == this.advancedButton) {
            new FieldAutoSortDialog(this.getJBook(), this.settings, false).show();
         } else if (source == this.layoutButton) {
            // Only the layout dialog is given this dialog as its parent.
            new FieldLayoutDialog(this, this.getJBook(), this.settings).show();
         } else if (source == this.numberButton) {
            new NumberFormatDialog(this.getJBook(), this.settings).show();
         } else {
            super.actionPerformed(event);
         }
      } else {
         this.updateControls();
      }

   }

   public void set() throws Throwable {
      // Only the custom choice rewrites the per-function flags. Any other state, including no
      // radio selected, leaves them as they were.
      if (this.customButton.isSelected()) {
         this.settings.setSubtotalType(FieldSettings.ESubtotalType.eCustom);
         int[] indices = this.functionList.getSelectedIndices();

         // Sets a flag for every function, not just the selected ones. Selected indices {0, 2}
         // enable eSum and eAverage and clear the other nine.
         for(int i = 0; i < FUNCTIONS.length; ++i) {
            boolean enabled = false;

            for(int j = 0; j < indices.length; ++j) {
               enabled |= indices[j] == i;
            }

            this.settings.setSubtotalEnabled(FUNCTIONS[i], enabled);
         }
      } else if (this.noneButton.isSelected()) {
         this.settings.setSubtotalType(FieldSettings.ESubtotalType.eNone);
      } else {
         // Reached when neither custom nor none is selected, so a settings type matching no radio
         // button is saved as automatic.
         this.settings.setSubtotalType(FieldSettings.ESubtotalType.eAutomatic);
      }

      this.settings.setShowAllItems(this.showAllItemsBox.isSelected());
      this.field.setFieldSettings(this.settings);
   }
}
