package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.Range;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.designer.DoubleClickHandler;
import com.f1j.swing.tools.SortedListPane;

/**
 * Dialog choosing the field whose detail is shown under the selected items of an inner field;
 * OK (or a double click) adds the chosen field inside the selection.
 */
public class ShowDetailDialog extends PivotBaseDialog implements DoubleClickHandler {
   private final Field field;
   private final Range range;
   private final Field[] fields;
   private SortedListPane fieldList;

   /** The field list may end in nulls; the fields offered are those before the first null. */
   public ShowDetailDialog(JBook book, Field field, Range range, Field[] fields) {
      super(book, true, 1073741873);
      this.field = field;
      this.range = range;
      this.fields = fields;
   }

   protected void initLayout() {
      super.initLayout();
      this.fieldList = this.getListPane(1073873033);
      this.fieldList.setSelectionMode(0);
      this.fieldList.addDoubleClickHandler(this);
   }

   public void populate() {
      this.fieldList.clearItems();

      // The loop stops at the first null, so the list can be shorter than the array.
      for(int i = 0; i < this.fields.length && this.fields[i] != null; ++i) {
         this.fieldList.addItem(this.fields[i].getName());
      }

      this.fieldList.setSelectedIndex(0);
   }

   public void onDoubleClick(SortedListPane pane) {
      // A double click acts as OK.
      this.onOk();
   }

   public void set() throws Throwable {
      int index = this.fieldList.getSelectedIndex();
      // Nothing is shown when no field is selected.
      if (index >= 0) {
         this.range.showInnerDetail(this.field, this.fields[index]);
      }

   }
}
