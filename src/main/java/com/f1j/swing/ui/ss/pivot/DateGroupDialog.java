package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldGroupDef;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ActionSpinner;
import com.f1j.swing.tools.SortedListPane;

import javax.swing.event.ListSelectionEvent;

/**
 * Dialog grouping a date field by units (seconds to years) between a first and last date; with
 * days as the only unit the number of days per group may be set. OK applies the grouping.
 */
public class DateGroupDialog extends NumericGroupDialog {
   private SortedListPane unitList;
   private ActionSpinner daysSpinner;

   public DateGroupDialog(JBook book, Field field, FieldGroupDef groupDef) {
      super(book, field, groupDef, 1073741871);
   }

   protected void initLayout() {
      super.initLayout();
      this.unitList = this.getListPane(1073873030);
      this.daysSpinner = this.getSpinner(1073873031);
      // Several units may be chosen at once.
      this.unitList.setSelectionMode(2);
   }

   /**
    * The bounds come from the numeric dialog; the units and day count are added here.
    */
   public void populate() {
      super.populate();

      try {
         this.unitList.setItems(this.groupDef.getDateTypeTitles());
         int count = this.groupDef.getDateTypeTitleCount();
         // Sized for every unit enabled; trimmed to the n found below.
         int[] selected = new int[count];
         int n = 0;

         for(int i = 0; i < count; ++i) {
            if (this.groupDef.isDateTypeEnabled(i)) {
               selected[n++] = i;
            }
         }

         int[] indices = new int[n];
         System.arraycopy(selected, 0, indices, 0, n);
         this.unitList.setSelectedIndices(indices);
      } catch (Throwable e) {
         this.handleError(e);
      }

      // The spinner is filled even when disabled, so it shows the definition's increment.
      this.daysSpinner.setValue(this.groupDef.getIncrement());
      this.updateDays();
   }

   // The day count applies only while the definition allows adjusting the increment.
   private void updateDays() {
      this.daysSpinner.setEnabled(this.groupDef.allowIncrementAdjustment());
   }

   public void valueChanged(ListSelectionEvent event) {
      // The null check covers selection events that arrive before initLayout has set the list.
      if (this.unitList != null && event.getSource() == this.unitList.getList()) {
         try {
            // Units are stored at each change so allowIncrementAdjustment reflects the new choice
            // before the spinner is enabled or disabled.
            this.storeUnits();
         } catch (Throwable e) {
            this.handleError(e);
         }

         this.updateDays();
      } else {
         super.valueChanged(event);
      }

   }

   /**
    * Each unit is enabled exactly when its index is selected; with nothing selected every unit is
    * disabled.
    */
   private void storeUnits() throws Throwable {
      int[] indices = this.unitList.getSelectedIndices();
      int count = this.groupDef.getDateTypeTitleCount();

      for(int i = 0; i < count; ++i) {
         boolean enabled = false;

         for(int j = 0; j < indices.length; ++j) {
            enabled |= indices[j] == i;
         }

         this.groupDef.setDateTypeEnabled(i, enabled);
      }

   }

   public void set() throws Throwable {
      // Bounds first, so a value that does not parse is reported before units or day count are
      // stored.
      this.storeBounds();
      this.storeUnits();
      // The day count is only taken while the stored units allow it, else the definition's
      // increment stays.
      if (this.groupDef.allowIncrementAdjustment()) {
         this.groupDef.setIncrement(this.daysSpinner.getValue());
      }

      this.field.applyFieldGroupDef(this.groupDef);
   }
}
