/*
 * Detects a pointer on an item of a pivot field along one axis and, on apply, expands or collapses
 * that item through the pivot table's actions. matches() turns the pointer into an item index
 * (fieldIndex) and an offset within the item (itemOffset). For level 1 the index runs along
 * columns and the offset along rows; other levels swap the two. The hit state stays in fields for
 * apply(), which must follow a successful matches().
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.DragTool;
import com.f1j.spreadsheet.MultiSelection;
import com.f1j.spreadsheet.SheetImpl;

class PivotRowHit extends PivotHitBase {

   private short level;
   private PivotRange2 pivotRange;
   private PivotField pivotField;
   private int fieldIndex;
   private HeaderNode pivotItem;
   private int itemOffset;
   private boolean expanded;

   PivotRowHit(PivotNavigation navigation, short level) {
      super(navigation, level == 1 ? (short) 26 : (short) 27, DragTool.FACTORY);
      this.level = level;
   }

   public boolean matches() {
      if (isAvailable()) {
         // Expansion needs a pointer inside the tool's area and actions that are allowed.
         expanded = isInside() && super.navigation.getPivotTable().getActions().isAllowed();
         SheetImpl impl = super.navigation.getView().getSheetImpl();
         // && binds tighter than ||, so the edge tests count only when the pointer is not inside;
         // level 1 needs y within 0.25 of the row top, others x within 0.4 of the column left,
         // e.g. x 3.3 in column 3.
         if (expanded
           || ((level == 1 && (pointer.getY() - pointer.getRow()) <= 0.25)
           || (level != 1 && (pointer.getX() - pointer.getCol()) <= 0.4))
           && !isInside()) {
            int count = impl.getPivotRangeCount();

            while (count-- > 0) {
               pivotRange = impl.getPivotRangeAt(count);
               pivotField = pivotRange.getField(level);
               // Level 1, start column 2, pointer column 5 gives fieldIndex 3; other levels use
               // rows.
               fieldIndex = level == 1 ? pointer.getCol() - pivotRange.getStartCol() : pointer.getRow() - pivotRange.getStartRow();

               if (fieldIndex >= 0 && fieldIndex < pivotField.getItemCount()) {
                  pivotItem = pivotField.getItem(fieldIndex);
                  // Offset runs along the other axis, shifted by the field's start offset.
                  itemOffset = level == 1 ? pointer.getRow() - pivotRange.getStartRow() + pivotField.getStartOffset() : pointer.getCol() - pivotRange.getStartCol() + pivotField.getStartOffset();

                  // Offset 0 is always accepted; other offsets must be below the item's extent,
                  // e.g. extent 3 accepts 0 to 2.
                  if (itemOffset >= 0 && (itemOffset == 0 || itemOffset < pivotItem.getExtent())) {
                     return true;
                  }
               }
            }

            pivotRange = null;
            pivotField = null;
            pivotItem = null;

            return false;
         }
      }

      pivotRange = null;
      pivotField = null;
      pivotItem = null;

      return false;
   }

   public boolean apply() {
      MultiSelection selection = getView().getSelection();
      PivotActions actions = super.navigation.getPivotTable().getActions();
      pivotField.getSubField(itemOffset);

      // Acts when mode is 1 or the pointer cell lies outside the selection; the direction comes
      // from expanded.
      if (getMode() == 1 || !selection.containsCell(pointer.getCol(), pointer.getRow())) {
         if (expanded) {
            actions.expandItem(pivotField, fieldIndex, itemOffset);
         } else {
            actions.collapseItem(pivotField, fieldIndex, itemOffset);
         }
      }

      super.apply();

      return true;
   }
}
