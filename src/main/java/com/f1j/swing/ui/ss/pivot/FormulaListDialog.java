/*
 * Lists a pivot range's formulas and lets the user reorder or delete them. Each move or delete is
 * applied to the range at once, and the list is then rebuilt from the range. set ends the book's
 * edit only if something was attempted. The selection drives which of the move and delete buttons
 * are enabled.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.PivotRange;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.SortedListPane;
import com.quavivan.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;

public class FormulaListDialog extends PivotBaseDialog {
   private final PivotRange pivotRange;
   /**
    * Reused to build each list line.
    */
   private final StringBuffer lineBuffer;
   /**
    * Set by any move or delete attempt, even one that fails, so set knows to end the edit.
    */
   private boolean modified = false;
   private SortedListPane formulaList;
   private JButton moveUpButton;
   private JButton moveDownButton;
   private JButton deleteButton;
   private JButton helpButton;

   public FormulaListDialog(JBook book, PivotRange pivotRange) {
      super(book, true, 1073741895);
      this.pivotRange = pivotRange;
      this.lineBuffer = new StringBuffer();
   }

   protected void initLayout() {
      super.initLayout();
      this.formulaList = this.getListPane(1073873041);
      this.moveUpButton = this.getButton(1073873042);
      this.moveDownButton = this.getButton(1073873043);
      this.deleteButton = this.getButton(1073873016);
      this.helpButton = this.getButton(1073873022);
      this.formulaList.setSelectionMode(0);
   }

   public void populate() {
      this.refreshFormulaList();
      this.updateButtonStates();
   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if (source == this.moveUpButton) {
         this.moveFormula(true);
      } else if (source == this.moveDownButton) {
         this.moveFormula(false);
      } else if (source == this.deleteButton) {
         this.deleteFormula();
      } else if (source == this.helpButton) {
         this.openHelp();
      } else {
         super.actionPerformed(event);
      }

   }

   /**
    * The dialog's help action opens the same help as the help button.
    */
   protected void showHelp() {
      this.openHelp();
   }

   void moveFormula(boolean up) {
      this.modified = true;
      int index = this.formulaList.getSelectedIndex();
      // Example: moving entry 2 up targets 1 and moving it down targets 3; the buttons are
      // disabled at the ends, so the target stays within the list.
      int target = up ? index - 1 : index + 1;

      try {
         this.pivotRange.moveFormula(index, target, false);
         // Selected before the rebuild so refreshFormulaList keeps the moved entry selected; a
         // failed move keeps the old selection.
         this.formulaList.setSelectedIndex(target);
      } catch (F1Exception e) {
      }

      this.refreshFormulaList();
   }

   void deleteFormula() {
      this.modified = true;

      try {
         // The deleted position stays selected, so after the rebuild the next entry takes its
         // place.
         this.pivotRange.deleteFormula(this.formulaList.getSelectedIndex(), false);
      } catch (F1Exception e) {
      }

      this.refreshFormulaList();
   }

   public void set() throws Throwable {
      if (this.modified) {
         // The edit is ended only after a move or delete, so an untouched list changes nothing.
         this.getJBook().getController().endEdit(true, false);
      }

   }

   private void refreshFormulaList() {
      try {
         // Read before clearing so the same position can be reselected.
         int selected = this.formulaList.getSelectedIndex();
         this.formulaList.clearItems();
         int count = this.pivotRange.getFormulaCount();

         for(int i = 0; i < count; ++i) {
            this.lineBuffer.setLength(0);
            this.lineBuffer.append(this.pivotRange.getFormulaName(i));
            // Each line is the formula name directly followed by its formula.
            this.lineBuffer.append(this.pivotRange.getFormula(i));
            this.formulaList.addItem(this.lineBuffer.toString());
         }

         // Example: deleting the last of three entries leaves position 2 selected with only two
         // entries, so the selection moves to 1; an emptied list gives -1.
         if (selected >= count) {
            selected = count - 1;
         }

         this.formulaList.setSelectedIndex(selected);
      } catch (F1Exception e) {
      }

   }

   private void updateButtonStates() {
      int selected = this.formulaList.getSelectedIndex();
      // Up is off at the first entry and down at the last; all three buttons are off when nothing
      // is selected.
      this.moveUpButton.setEnabled(selected != -1 && selected != 0);
      this.moveDownButton.setEnabled(selected != -1 && selected != this.formulaList.getItemCount() - 1);
      this.deleteButton.setEnabled(selected != -1);
   }

   public void valueChanged(ListSelectionEvent event) {
      if (event.getSource() == this.formulaList.getList()) {
         this.updateButtonStates();
      }

   }
}
