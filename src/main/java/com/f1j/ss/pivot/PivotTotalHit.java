/*
 * Detects a pointer in the first column of a pivot range, above the area of field 2, and on apply
 * expands the whole range. A pointer within 0.4 of the column's left edge gives kind 27. Within
 * 0.25 of the range's top, it gives kind 26. getKind() reports the kind of the last match.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.DragTool;
import com.f1j.spreadsheet.SheetImpl;

class PivotTotalHit extends PivotHitBase {

   private PivotRange2 pivotRange;
   /**
    * Starts at 27 and is updated by each successful matches().
    */
   private short totalKind;

   PivotTotalHit(PivotNavigation navigation) {
      super(navigation, (short) 27, DragTool.FACTORY);
      this.totalKind = 27;
   }

   public short getKind() {
      return totalKind;
   }

   public boolean matches() {
      if (isAvailable()) {
         SheetImpl impl = super.navigation.getView().getSheetImpl();
         int count = impl.getPivotRangeCount();

         while (count-- > 0) {
            pivotRange = impl.getPivotRangeAt(count);
            // Columns between the range's left edge and its data start, one fewer when the total
            // flag is set: start 3, col1 1 gives 2, or 1 with the flag; start 2 with the flag
            // gives 0 and the range is skipped.
            int offset = pivotRange.getStartCol() - pivotRange.getRange().getCol1();

            if (pivotRange.getOptions().getTotalFlag() != 0) {
               --offset;
            }

            if (offset <= 0) {
               continue;
            }

            // Left-edge test runs first, so a pointer near both edges gets kind 27.
            if (pointer.getCol() == pivotRange.getRange().getCol1()
                && pointer.getRow() >= pivotRange.getRange().getRow1()
                && pointer.getRow() < pivotRange.getField((short) 2).getRange().getRow1()
                && pointer.getX() <= pivotRange.getRange().getCol1() + 0.4) {
               totalKind = 27;

               return true;
            }

            // Top test is measured from the range's first row, so only that row can match.
            if (pointer.getCol() == pivotRange.getRange().getCol1()
                && pointer.getRow() >= pivotRange.getRange().getRow1()
                && pointer.getRow() < pivotRange.getField((short) 2).getRange().getRow1()
                && pointer.getY() <= pivotRange.getRange().getRow1() + 0.25) {
               totalKind = 26;

               return true;
            }
         }
      }

      return false;
   }

   public boolean apply() {
      super.navigation.getPivotTable().getActions();

      // Expands only in mode 1 or when the pointer cell is outside the selection; pivotRange is
      // the range of the last match.
      if (getMode() == 1 || !getView().getSelection().containsCell(pointer.getCol(), pointer.getRow())) {
         super.navigation.getPivotTable().getActions().expandItem(pivotRange);
      }

      super.apply();

      return true;
   }
}
