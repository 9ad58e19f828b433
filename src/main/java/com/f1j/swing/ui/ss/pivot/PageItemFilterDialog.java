package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.Item;
import com.f1j.swing.designer.DoubleClickHandler;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.SortedListPane;

/**
 * The drop-down of a page field: the entry for all items, then the field's page items; OK (or a
 * double click) shows the pivot table for the chosen item, or for all of them.
 */
public class PageItemFilterDialog extends PivotBaseDialog implements DoubleClickHandler {
   private final Field field;
   private Item[] items;
   private SortedListPane itemList;

   public PageItemFilterDialog(JBook book, Field field) {
      super(book, true, 1073741875);
      this.field = field;
   }

   protected void initLayout() {
      super.initLayout();
      this.itemList = this.getListPane(1073873036);
      // A single selection: one page item, or all.
      this.itemList.setSelectionMode(0);
      this.itemList.addDoubleClickHandler(this);
   }

   public void populate() {
      this.itemList.clearItems();
      this.itemList.addItem(this.getResourceString(1073741891));

      try {
         this.items = this.field.getPageItems();
         Item page = this.field.getPage();
         // Stays 0, the all-items entry, when no page is set or none of the items matches.
         int selected = 0;

         // Entry i + 1 of the list is page item i; entry 0 stands for all items.
         for(int i = 0; this.items != null && i < this.items.length; ++i) {
            this.itemList.addItem(this.items[i].getName());
            // Matched by name, not by identity.
            if (page != null && page.getName().equals(this.items[i].getName())) {
               selected = i + 1;
            }
         }

         this.itemList.setSelectedIndex(selected);
      } catch (Throwable e) {
         this.handleError(e);
      }

   }

   public void onDoubleClick(SortedListPane pane) {
      // A double click accepts the entry as OK does.
      this.onOk();
   }

   public void set() throws Throwable {
      int index = this.itemList.getSelectedIndex();
      // A null page item shows all items.
      this.field.setPage(index <= 0 || this.items == null ? null : this.items[index - 1]);
   }
}
