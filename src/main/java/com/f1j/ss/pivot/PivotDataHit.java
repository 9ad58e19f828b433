/*
 * Detects a pointer on the cell just below the first cell of an area in a pivot range's cell list,
 * and on apply expands or collapses that cell's item through the pivot table's actions. matches()
 * scans the sheet's pivot ranges from last to first. It stores the hit range, its cell list and
 * the area index in fields. apply() reads those fields, so it must only follow a matches() that
 * returned true.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.DragTool;
import com.f1j.spreadsheet.AreaList;
import com.f1j.spreadsheet.MultiSelection;
import com.f1j.spreadsheet.SheetImpl;

class PivotDataHit extends PivotHitBase {

   /**
    * Range, cell list and area index found by the last successful matches(); cleared when nothing
    * matches.
    */
   private PivotRange2 pivotRange;
   private PivotEntryList list;
   private int listIndex;
   /**
    * Chosen in matches(); true makes apply() expand the item, false makes it collapse it.
    */
   private boolean expanded;

   PivotDataHit(PivotNavigation navigation) {
      super(navigation, (short) 26, DragTool.FACTORY);
   }

   public boolean matches() {
      if (isAvailable()) {
         // Expansion needs both a pointer inside the tool's area and actions that are allowed.
         this.expanded = isInside() && super.navigation.getPivotTable().getActions().isAllowed();
         SheetImpl impl = super.navigation.getView().getSheetImpl();
         int col = pointer.getCol();
         int row = pointer.getRow();

         // Outside that case the pointer must sit in the top quarter of its row: y 7.2 in row 7
         // gives 0.2 and qualifies, 7.3 does not.
         if (this.expanded || ((pointer.getY() - row) <= 0.25 && !isInside())) {
            int count = impl.getPivotRangeCount();

            while (count-- > 0) {
               pivotRange = impl.getPivotRangeAt(count);
               list = pivotRange.getCells();
               AreaList rangeList = list.getAreas();
               // Reset for each range, so a value from a range scanned earlier cannot carry over.
               listIndex = -1;
               int index = rangeList.size();

               while (index-- > 0) {
                  AreaRef range = rangeList.get(index);

                  // Column must equal the area's first column and row must be one past its first
                  // row, e.g. area starting at row 4 matches only row 5.
                  if (col == range.getCol1() && row == range.getRow1() + 1) {
                     listIndex = index;
                  }

                  if (listIndex >= 0) {
                     return true;
                  }
               }
            }

            // Cleared so apply() cannot act on a range left over from the scan.
            pivotRange = null;
            list = null;

            return false;
         }
      }

      pivotRange = null;
      list = null;

      return false;
   }

   public boolean apply() {
      MultiSelection selection = getView().getSelection();
      PivotActions actions = super.navigation.getPivotTable().getActions();
      // listIndex was set by matches() and indexes the list it stored.
      PivotCell cell = (PivotCell) list.get(listIndex);

      // Acts when mode is 1 or the pointer cell lies outside the current selection; otherwise only
      // the base apply runs.
      if (getMode() == 1 || !selection.containsCell(pointer.getCol(), pointer.getRow())) {
         if (expanded) {
            actions.expandItem(cell);
         } else {
            actions.collapseItem(cell);
         }
      }

      super.apply();

      return true;
   }
}
