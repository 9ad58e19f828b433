/*
 * Detects a pointer on the label edge of a pivot field's item areas and, on apply, expands the
 * matching subfield. For level 3 the pointer must be in the top quarter of an area's first row;
 * for other levels, within 0.4 of its first column. matches() scans ranges and areas from last to
 * first and keeps the range and area position for apply(). Level 3 uses tool kind 26, the others
 * 27.
 */
package com.f1j.ss.pivot;

import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.DragTool;
import com.f1j.spreadsheet.AreaList;
import com.f1j.spreadsheet.MultiSelection;
import com.f1j.spreadsheet.SheetImpl;

class PivotLabelHit extends PivotHitBase {

   private PivotRange2 pivotRange;
   private short level;
   /**
    * Loop counter of the area scan; after a match it holds the index of the hit area, which
    * apply() uses as the subfield index.
    */
   private int position;

   PivotLabelHit(PivotNavigation navigation, short level) {
      super(navigation, level == 3 ? (short) 26 : (short) 27, DragTool.FACTORY);
      this.level = level;
   }

   public boolean matches() {
      if (isAvailable()) {
         SheetImpl impl = super.navigation.getView().getSheetImpl();
         int count = impl.getPivotRangeCount();

         while (count-- > 0) {
            pivotRange = impl.getPivotRangeAt(count);
            AreaList itemRangeList = pivotRange.getField(level).getRanges();
            position = itemRangeList.size();

            while (position-- > 0) {
               AreaRef range = itemRangeList.get(position);

               // Level 3, area starting at row 4: y 4.2 qualifies, 4.3 does not, and lower rows
               // never do, since the bound is measured from the area's first row.
               if (range.contains(pointer.getCol(), pointer.getRow())
                       && ((level == 3 && pointer.getY() <= range.getRow1() + 0.25)
                       || (level != 3 && pointer.getX() <= range.getCol1() + 0.4))) {
                  return true;
               }
            }
         }

         pivotRange = null;

         return false;
      }

      pivotRange = null;

      return false;
   }

   public boolean apply() {
      MultiSelection selection = getView().getSelection();
      PivotActions actions = super.navigation.getPivotTable().getActions();
      PivotSubField item = pivotRange.getField(level).getSubField(position);

      // Mode 1 always expands; otherwise expansion happens only for a pointer outside the
      // selection on an item not yet expanded.
      if (getMode() == 1
              || (!selection.containsCell(pointer.getCol(), pointer.getRow()) && !actions.isExpanded(item))) {
         actions.expandItem(item);
      }

      super.apply();

      return true;
   }
}
