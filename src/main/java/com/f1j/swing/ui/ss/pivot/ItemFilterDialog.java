package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.Item;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.SortedListPane;

/**
 * The drop-down filter of a row or column field: the field's items, the selected ones shown;
 * OK shows and hides the items to match.
 */
public class ItemFilterDialog extends PivotBaseDialog {
   private final Field field;
   private SortedListPane itemList;

   public ItemFilterDialog(JBook book, Field field) {
      super(book, true, 1073741874);
      this.field = field;
   }

   protected void initLayout() {
      super.initLayout();
      this.itemList = this.getListPane(1073873034);
      // Any number of items may stay visible.
      this.itemList.setSelectionMode(2);
   }

   public void populate() {
      // List entry i is item i of the field, so selected indices are item indices.
      this.itemList.clearItems();
      int count = this.field.getItemCount();
      // Sized for every item visible; trimmed to the n found below.
      int[] visible = new int[count];
      int n = 0;

      try {
         for(int i = 0; i < count; ++i) {
            Item item = this.field.getItem(i);
            this.itemList.addItem(item.getName());
            if (item.isVisible()) {
               visible[n++] = i;
            }
         }
      } catch (Throwable e) {
         // On failure the items listed so far keep their selection.
         this.handleError(e);
      }

      int[] indices = new int[n];
      System.arraycopy(visible, 0, indices, 0, n);
      this.itemList.setSelectedIndices(indices);
   }

   public void set() throws Throwable {
      int[] indices = this.itemList.getSelectedIndices();
      int count = this.field.getItemCount();

      // With nothing selected every item is hidden.
      for(int i = 0; i < count; ++i) {
         boolean visible = false;

         for(int j = 0; j < indices.length; ++j) {
            visible |= indices[j] == i;
         }

         Item item = this.field.getItem(i);
         // Only items whose state changes are touched, so unchanged ones keep their layout.
         if (item.isVisible() != visible) {
            item.setVisibility(visible);
         }
      }

   }
}
