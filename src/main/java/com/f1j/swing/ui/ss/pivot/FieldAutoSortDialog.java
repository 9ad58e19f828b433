/*
 * Edits a pivot field's automatic sort and automatic show (top or bottom items) settings. populate
 * copies the FieldSettings values into radio buttons, combos and a spinner. The radio handlers
 * enable only the controls that apply, and set writes every control back. When the dialog is built
 * from a Field, set also stores the settings on that field; when built from settings alone, the
 * changes stay on that settings object.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ActionSpinner;
import com.f1j.swing.tools.ComboSelector;
import com.f1j.swing.tools.InfoPane;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FieldAutoSortDialog extends PivotBaseDialog {
   private final FieldSettings settings;
   /**
    * Whether the field name header is shown; the info pane is hidden either way.
    */
   private final boolean showName;
   /**
    * Set only by the Field constructor; null means set does not push the settings to a field.
    */
   private Field field;
   private JPanel namePanel;
   private ComboSelector nameSelector;
   private InfoPane infoPane;
   private JRadioButton optionButton;
   private JRadioButton alternateOptionButton;
   private JCheckBox optionCheckBox;
   private JRadioButton manualButton;
   private JRadioButton ascendingButton;
   private JRadioButton descendingButton;
   private JRadioButton sourceOrderButton;
   private JComboBox sortFieldCombo;
   private JRadioButton autoShowOffButton;
   private JRadioButton autoShowOnButton;
   private JComboBox topBottomCombo;
   private ActionSpinner itemCountSpinner;
   private JComboBox showFieldCombo;

   public FieldAutoSortDialog(JBook book, FieldSettings settings, boolean showName) {
      super(book, true, 1073741867);
      this.settings = settings;
      this.showName = showName;
      this.field = null;
   }

   public FieldAutoSortDialog(JBook book, Field field) {
      this(book, field.getFieldSettings(), true);
      this.field = field;
   }

   protected void initLayout() {
      super.initLayout();
      this.namePanel = this.getPanel(1073872965);
      this.nameSelector = this.getSelector(1073872967);
      this.infoPane = (InfoPane) this.getControl(1073872968);
      this.optionButton = this.getRadioButton(1073872969);
      this.alternateOptionButton = this.getRadioButton(1073872970);
      this.optionCheckBox = this.getCheckBox(1073872971);
      this.manualButton = this.getRadioButton(1073872974);
      this.ascendingButton = this.getRadioButton(1073872975);
      this.descendingButton = this.getRadioButton(1073872976);
      this.sourceOrderButton = this.getRadioButton(1073872977);
      this.sortFieldCombo = this.getComboBox(1073872979);
      this.autoShowOffButton = this.getRadioButton(1073872981);
      this.autoShowOnButton = this.getRadioButton(1073872982);
      this.topBottomCombo = this.getComboBox(1073872985);
      this.itemCountSpinner = this.getSpinner(1073872986);
      this.showFieldCombo = this.getComboBox(1073872988);
   }

   public void populate() {
      if (this.showName) {
         this.setTitle(Resources.getResources(this.getGroup()).getString(1073741866));
         this.nameSelector.showPath(this.settings.getName());
         this.infoPane.setVisible(false);
      } else {
         this.namePanel.setVisible(false);
         this.infoPane.setVisible(false);
      }

      FieldSettings.EAutoSortOption sortOption = this.settings.getAutoSortOption();
      this.manualButton.setSelected(sortOption == FieldSettings.EAutoSortOption.eManual);
      this.ascendingButton.setSelected(sortOption == FieldSettings.EAutoSortOption.eAscending);
      this.descendingButton.setSelected(sortOption == FieldSettings.EAutoSortOption.eDescending);
      // The source-order option is hidden, so the choice offered is manual, ascending or
      // descending.
      this.sourceOrderButton.setVisible(false);
      boolean autoShowEnabled = this.settings.isAutoShowEnabled();
      this.autoShowOffButton.setSelected(!autoShowEnabled);
      this.autoShowOnButton.setSelected(autoShowEnabled);
      // Index 0 means top items and index 1 bottom items; set reads it back the same way.
      this.topBottomCombo.setSelectedIndex(this.settings.isAutoShowingTopItems() ? 0 : 1);
      this.itemCountSpinner.setValue(this.settings.getAutoShowItemCount());
      String sortField = this.settings.getAutoSortField();
      String[] sortFields = this.settings.getAutoSortFields();

      // Each offered name is added, and the one matching the current sort field is selected; with
      // no match the combo keeps its own selection.
      for(int i = 0; i < sortFields.length; ++i) {
         this.sortFieldCombo.addItem(sortFields[i]);
         if (sortFields[i].equals(sortField)) {
            this.sortFieldCombo.setSelectedIndex(i);
         }
      }

      String showField = this.settings.getAutoShowField();
      String[] showFields = this.settings.getAutoShowFields();

      for(int i = 0; i < showFields.length; ++i) {
         this.showFieldCombo.addItem(showFields[i]);
         if (showFields[i].equals(showField)) {
            this.showFieldCombo.setSelectedIndex(i);
         }
      }

      // Run after the combos are filled so the enabled states reflect the loaded settings and the
      // number of show fields.
      this.updateSortState();
      this.updateAutoShowState();
   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      // Auto-show radios re-evaluate the auto-show controls, sort radios re-evaluate the sort
      // field combo, and all other sources go to the base dialog.
      if (source != this.autoShowOffButton && source != this.autoShowOnButton) {
         if (source != this.manualButton && source != this.ascendingButton && source != this.descendingButton) {
            super.actionPerformed(event);
         } else {
            this.updateSortState();
         }
      } else {
         this.updateAutoShowState();
      }

   }

   public void set() throws Throwable {
      // Auto-show values are written even when auto-show is off, so the count, direction and field
      // are kept.
      this.settings.setAutoShowEnabled(this.autoShowOnButton.isSelected());
      this.settings.setAutoShowingTopItems(this.topBottomCombo.getSelectedIndex() == 0);
      this.settings.setNumAutoShowItems((int)this.itemCountSpinner.getValue());
      // The stored field is the combo entry at the selected index.
      this.settings.setAutoShowField((String)this.showFieldCombo.getItemAt(this.showFieldCombo.getSelectedIndex()));
      // If none of the four sort buttons is selected, the sort option is left unchanged.
      if (this.manualButton.isSelected()) {
         this.settings.setAutoSortOption(FieldSettings.EAutoSortOption.eManual);
      } else if (this.ascendingButton.isSelected()) {
         this.settings.setAutoSortOption(FieldSettings.EAutoSortOption.eAscending);
      } else if (this.descendingButton.isSelected()) {
         this.settings.setAutoSortOption(FieldSettings.EAutoSortOption.eDescending);
      } else if (this.sourceOrderButton.isSelected()) {
         this.settings.setAutoSortOption(FieldSettings.EAutoSortOption.eDataSourceOrder);
      }

      this.settings.setAutoSortField((String)this.sortFieldCombo.getItemAt(this.sortFieldCombo.getSelectedIndex()));
      if (this.field != null) {
         this.field.setFieldSettings(this.settings);
      }

   }

   // Auto-show controls only apply when there are fields to show by and auto-show is on.
   void updateAutoShowState() {
      // Example: with no show fields every control here, including the on/off radios, is disabled;
      // with fields but Off selected, only the two radios are enabled.
      int itemCount = this.showFieldCombo.getItemCount();
      this.autoShowOffButton.setEnabled(itemCount > 0);
      this.autoShowOnButton.setEnabled(itemCount > 0);
      this.topBottomCombo.setEnabled(itemCount > 0 && this.autoShowOnButton.isSelected());
      this.itemCountSpinner.setEnabled(itemCount > 0 && this.autoShowOnButton.isSelected());
      this.showFieldCombo.setEnabled(itemCount > 0 && this.autoShowOnButton.isSelected());
   }

   void updateSortState() {
      // A sort field is only needed for ascending or descending order, not for manual.
      this.sortFieldCombo.setEnabled(!this.manualButton.isSelected());
   }
}
