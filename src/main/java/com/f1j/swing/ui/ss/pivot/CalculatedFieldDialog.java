/*
 * Lets the user add, change and delete named formulas on a pivot range. With no field given it
 * edits the range's calculated fields, and with a field it edits that field's calculated items.
 * populate fills the editable name combo from the existing names and proposes a free default name.
 * Picking a listed name loads its formula, and the add/modify button writes the typed name and
 * formula back through set. The field and item lists feed insertReference, which splices
 * references into the formula text at the caret, while the populating and formulaEdited flags gate
 * event handling and the button states.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.Item;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.swing.designer.DoubleClickHandler;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ComboSelector;
import com.f1j.swing.tools.SortedListPane;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightTable;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;

public class CalculatedFieldDialog extends PivotBaseDialog implements DoubleClickHandler {
   private final PivotRange pivotRange;
   private final Field field;
   /**
    * Character classes of the book's group, used to decide when an inserted name must be quoted.
    */
   private final WeightTable weightTable;
   private String modifyLabel;
   private String addLabel;
   /**
    * Reused buffer for building numbered default names.
    */
   private final StringBuffer nameBuffer;
   private String defaultName;
   private String baseName;
   /**
    * Suffix of the last generated default name; it starts at 0 and only grows.
    */
   private int nameCounter;
   /**
    * True while populate fills the controls, so the events this raises are ignored by
    * actionPerformed and valueChanged.
    */
   private boolean populating;
   /**
    * Whether the formula may differ from the stored one; an existing name gets an enabled modify
    * button only while this is set.
    */
   private boolean formulaEdited;
   private JComboBox nameCombo;
   private JTextField formulaField;
   private JButton addButton;
   private JButton deleteButton;
   private SortedListPane fieldList;
   private JButton insertFieldButton;
   private ComboSelector itemSelector;
   private SortedListPane itemList;
   private JButton insertItemButton;
   private JButton helpButton;

   public CalculatedFieldDialog(JBook book, PivotRange pivotRange, Field field) {
      super(book, true, 1073741879);
      this.pivotRange = pivotRange;
      this.field = field;
      this.nameBuffer = new StringBuffer();
      this.weightTable = book.getAdapter().getGroup().getWeightTable();
   }

   public JComponent createCustomControl(ControlSpec spec) {
      // The combo is made on the first call, whatever the spec, and then kept; it is editable so a
      // new name can be typed.
      if (this.nameCombo == null) {
         this.nameCombo = new JComboBox();
         this.nameCombo.setEditable(true);
      }

      return spec.id == 1073873012 ? this.nameCombo : super.createCustomControl(spec);
   }

   protected void initLayout() {
      super.initLayout();
      this.formulaField = this.getTextField(1073873015);
      this.addButton = this.getButton(1073873013);
      this.deleteButton = this.getButton(1073873016);
      this.fieldList = this.getListPane(1073873018);
      this.insertFieldButton = this.getButton(1073873019);
      this.itemSelector = this.getSelector(1073873020);
      this.itemList = this.getListPane(1073873011);
      this.insertItemButton = this.getButton(1073873021);
      this.helpButton = this.getButton(1073873022);
      // Mode 0 is Swing's single selection, so each insert acts on one entry.
      this.fieldList.setSelectionMode(0);
      this.itemList.setSelectionMode(0);
      // The button's initial text becomes the label for changing an existing entry, and the
      // resource string the label for a new one.
      this.modifyLabel = this.addButton.getText();
      this.addLabel = this.getResourceString(1073741878);
      this.fieldList.addDoubleClickHandler(this);
      this.itemList.addDoubleClickHandler(this);
   }

   /**
    * No field means the dialog edits calculated fields of the whole range rather than items of one
    * field.
    */
   private boolean isCalculatedField() {
      return this.field == null;
   }

   // Appends a higher counter to the default name while it clashes with an existing name.
   private void makeUniqueName(String name) {
      // Example: with base name "Field", populate first calls this with the default itself, giving
      // "Field1"; an existing "Field1" then moves it to "Field2". Each name is compared once, in
      // list order.
      if (this.getGroup().equalsIgnoreCase(name, this.defaultName)) {
         this.nameBuffer.setLength(0);
         this.nameBuffer.append(this.baseName).append(++this.nameCounter);
         this.defaultName = this.nameBuffer.toString();
      }

   }

   public void populate() {
      this.populating = true;
      int i;
      String name;
      int count;
      if (this.isCalculatedField()) {
         this.baseName = this.getResourceString(1073741876);
         this.defaultName = this.baseName;
         // This call always matches, so the first proposal already carries the suffix 1.
         this.makeUniqueName(this.defaultName);
         // Item picking only applies to calculated items of a field, so those controls are hidden
         // here.
         this.itemSelector.setVisible(false);
         this.itemList.setVisible(false);
         this.insertItemButton.setVisible(false);
         this.setTitle(this.getResourceString(1073741874));
         count = this.pivotRange.getCalculatedFieldCount();

         for(i = 0; i < count; ++i) {
            name = this.pivotRange.getCalculatedField(i).getName();
            this.nameCombo.addItem(name);
            this.makeUniqueName(name);
         }
      } else {
         this.baseName = this.getResourceString(1073741877);
         this.defaultName = this.baseName;
         this.makeUniqueName(this.defaultName);
         this.setTitle(this.resources().formatString(1073741875, this.field.getName()));
         count = this.field.getCalculatedItemCount();

         for(i = 0; i < count; ++i) {
            name = this.field.getCalculatedItem(i).getName();
            this.nameCombo.addItem(name);
            this.makeUniqueName(name);
         }
      }

      // Puts the proposed name in the editable combo even though it is not one of the listed
      // entries.
      this.nameCombo.setSelectedItem(this.defaultName);
      // The placeholder is fully selected so the first inserted reference or typed text replaces
      // it.
      this.formulaField.setText("= 0");
      this.formulaField.selectAll();
      this.formulaEdited = false;
      // Cleared before loadFieldList so the list events it raises are handled.
      this.populating = false;
      this.loadFieldList(true);
   }

   public void actionPerformed(ActionEvent event) {
      // Events raised while populate adds names and selects the default are dropped, so no formula
      // is loaded for them.
      if (!this.populating) {
         Object source = event.getSource();
         if (source == this.addButton) {
            this.commit();
         } else if (source == this.deleteButton) {
            this.deleteCalculated();
         } else if (source == this.nameCombo) {
            this.loadSelectedFormula();
         } else if (source == this.insertFieldButton) {
            this.insertSelectedField();
         } else if (source == this.insertItemButton) {
            this.insertSelectedItem();
         } else if (source == this.helpButton) {
            this.showHelp();
         } else {
            super.actionPerformed(event);
         }

      }
   }

   public void focusLost(FocusEvent event) {
      // Losing focus from the formula field is not passed to the base handling; focus loss from
      // other components is.
      if (event.getSource() != this.formulaField) {
         super.focusLost(event);
      }

   }

   // Names that need quoting or do not start with a letter are wrapped in single quotes.
   private void insertReference(String name) {
      // Example: a name starting with a digit, or one the weight table flags, is quoted; a plain
      // name such as Sales is inserted bare.
      boolean quoted = this.weightTable.needsQuotes(name) || !this.weightTable.isLetter(this.weightTable.getParseWeight(name.charAt(0)));
      // Trace after populate: "= 0" is all selected, so its start is 0 and the whole text becomes
      // "="; the caret then sits at 1, no space is added, and inserting Sales yields "=Sales".
      if (this.formulaField.getSelectionStart() == 0) {
         this.formulaField.replaceSelection("=");
      }

      // Past the leading "=", a space separates the new reference from earlier text.
      if (this.formulaField.getSelectionStart() > 1) {
         this.formulaField.replaceSelection(" ");
      }

      if (quoted) {
         this.formulaField.replaceSelection("'");
      }

      TextBuffer buffer = new TextBuffer();
      buffer.appendQuotedString(this.weightTable, name, quoted);
      this.formulaField.replaceSelection(buffer.toString());
      if (quoted) {
         this.formulaField.replaceSelection("'");
      }

      // When the reference is inserted mid-formula, a trailing space keeps it apart from the text
      // after it.
      if (this.formulaField.getCaretPosition() != this.formulaField.getText().length()) {
         this.formulaField.replaceSelection(" ");
      }

   }

   private void deleteCalculated() {
      // Deletes whatever name is typed in the combo editor, whether listed or not.
      String name = this.getEditedName();

      try {
         if (this.isCalculatedField()) {
            this.pivotRange.deleteCalculatedField(name);
         } else {
            this.field.deleteCalculatedItem(name);
         }

         // Runs only when the delete succeeds; a failed delete leaves the combo as it was.
         this.nameCombo.removeItem(name);
         this.nameCombo.setSelectedIndex(-1);
      } catch (F1Exception e) {
      }

      // Reloaded either way without reselecting the dialog's own field, so the first field ends up
      // selected.
      this.loadFieldList(false);
   }

   private void insertSelectedField() {
      this.insertReference(this.fieldList.getSelectedItem());
   }

   private void insertSelectedItem() {
      // An item reference starts a new formula in place of the untouched placeholder; unlike a
      // field insert, this also marks the formula edited and refreshes the buttons.
      if (this.formulaField.getText().equals("= 0")) {
         this.formulaField.setText("");
      }

      this.insertReference(this.itemList.getSelectedItem());
      this.formulaEdited = true;
      this.updateButtonStates();
   }

   private void commit() {
      try {
         this.set();
         // The item list is rebuilt so a newly added calculated item shows up; any failure from
         // set is reported instead of thrown.
         this.refreshItemList();
      } catch (Throwable e) {
         this.reportError(e);
      }

   }

   public void set() throws Throwable {
      // Reset first so the modify button goes disabled again until the formula is touched.
      this.formulaEdited = false;
      String name = this.getEditedName();
      // An empty name only reselects the empty text; nothing is written.
      if (name.length() != 0) {
         // Ends any pending cell edit in the sheet before the pivot range is changed.
         this.getJBook().getSSController().finishEdit();
         if (this.isCalculatedField()) {
            Field existingField = this.pivotRange.getField(name);
            // A name not yet on the range becomes a new calculated field and is added to the
            // combo; an existing one only gets its formula replaced.
            if (existingField == null) {
               this.pivotRange.addCalculatedField(name, this.formulaField.getText());
               this.nameCombo.addItem(name);
            } else {
               existingField.setFormulaLocal(this.formulaField.getText());
            }
         } else {
            Item existingItem = this.field.getItem(name);
            // Same split for items: a new name is added to the field and the combo, and an
            // existing item only takes the new formula.
            if (existingItem == null) {
               this.field.addCalculatedItem(name, this.formulaField.getText());
               this.nameCombo.addItem(name);
            } else {
               existingItem.setFormulaLocal(this.formulaField.getText());
            }
         }
      }

      this.nameCombo.setSelectedItem(name);
   }

   public void onFocusChanged() {
      // Focus on the name editor only re-evaluates the buttons; focus entering the formula field
      // counts as an edit even before any key is typed.
      if (this.getFocusOwner() == this.nameCombo.getEditor().getEditorComponent()) {
         this.updateButtonStates();
      } else if (this.getFocusOwner() == this.formulaField) {
         this.formulaEdited = true;
         this.updateButtonStates();
      }

   }

   private String getEditedName() {
      return (String)this.nameCombo.getEditor().getItem();
   }

   /**
    * Returns the listed spelling of a name matched case-insensitively by the group's rules, or
    * null when none matches.
    */
   private String findItem(String name) {
      int count = this.nameCombo.getItemCount();
      Group group = this.getGroup();

      for(int i = 0; i < count; ++i) {
         String item = (String)this.nameCombo.getItemAt(i);
         if (group.equalsIgnoreCase(name, item)) {
            return item;
         }
      }

      return null;
   }

   private void updateButtonStates() {
      String name = this.getEditedName();
      // Adding is only possible with a non-empty name.
      this.addButton.setEnabled(name != null && !name.equals(""));
      String existing = this.findItem(name);
      // A typed name that matches a listed one switches the button to the modify label and allows
      // delete; modify stays off until the formula is edited.
      if (existing != null && !existing.equals("")) {
         this.addButton.setText(this.modifyLabel);
         this.deleteButton.setEnabled(true);
         if (this.addButton.isEnabled() && !this.formulaEdited) {
            this.addButton.setEnabled(false);
         }
      } else {
         this.addButton.setText(this.addLabel);
         this.deleteButton.setEnabled(false);
      }

      this.insertFieldButton.setEnabled(this.fieldList.getSelectedIndex() != -1);
      // The item insert button is only updated when editing calculated items, since it is hidden
      // otherwise.
      if (!this.isCalculatedField()) {
         this.insertItemButton.setEnabled(this.itemList.getSelectedIndex() != -1);
      }

   }

   private void loadSelectedFormula() {
      // Only a name picked from the list loads a formula; text typed into the editor leaves the
      // formula as it is.
      if (this.nameCombo.getSelectedIndex() != -1) {
         String name = this.getEditedName();
         String formula;
         if (this.isCalculatedField()) {
            // Calculated fields are looked up on the range and calculated items on the dialog's
            // field, both by name.
            formula = this.pivotRange.getField(name).getFormulaLocal();
         } else {
            formula = this.field.getItem(name).getFormulaLocal();
         }

         this.formulaField.setText(formula);
         this.formulaField.selectAll();
      }

   }

   private void loadFieldList(boolean selectOwnField) {
      this.fieldList.clearItems();
      int count = this.pivotRange.getFieldCount();
      // Example: with fields Region, Product and Year, editing items of Product selects index 1;
      // with selectOwnField false, or no match, index 0 is selected.
      int selected = 0;

      for(int i = 0; i < count; ++i) {
         String name = this.pivotRange.getField(i).getName();
         this.fieldList.addItem(name);
         if (selectOwnField && this.field != null && name.equals(this.field.getName())) {
            selected = i;
         }
      }

      this.fieldList.setSelectedIndex(selected);
      // The item list follows the selected field.
      this.refreshItemList();
   }

   private void refreshItemList() {
      this.itemList.clearItems();
      // In calculated-field mode the hidden item list stays empty.
      if (!this.isCalculatedField()) {
         int index = this.fieldList.getSelectedIndex();
         if (index != -1) {
            try {
               // The list position is passed straight to the range as a field index.
               Field selectedField = this.pivotRange.getField(index);
               int count = selectedField.getItemCount();

               for(int i = 0; i < count; ++i) {
                  this.itemList.addItem(selectedField.getItem(i).getName());
               }
            } catch (F1Exception e) {
            }
         }
      }

      // No item is selected after a reload, so the item insert button starts disabled.
      this.itemList.setSelectedIndex(-1);
      this.updateButtonStates();
   }

   public void valueChanged(ListSelectionEvent event) {
      if (!this.populating) {
         Object source = event.getSource();
         // A new field selection reloads its items; a new item selection only re-evaluates the
         // buttons.
         if (source == this.fieldList.getList()) {
            this.refreshItemList();
         } else if (source == this.itemList.getList()) {
            this.updateButtonStates();
         }

      }
   }

   /**
    * A double-click on either list acts like that list's insert button.
    */
   public void onDoubleClick(SortedListPane list) {
      if (list == this.fieldList) {
         this.insertSelectedField();
      } else if (list == this.itemList) {
         this.insertSelectedItem();
      }

   }
}
