/*
 * Owns the pointer tools and cursors of a pivot table on a sheet view, and picks which tool
 * handles a pointer position. findMouseHandler() asks the base class first, then tries the cell
 * tools in a fixed order, where the first match wins. findHeaderHandler() does the same for the
 * sort and blank tools, only when the view is ready or the sheet mode is 1. The tools take this
 * object and read the view, pivot table and cursors through its getters. Each tool's matches()
 * stores its own hit state, so the chosen tool's apply() works on the position it just matched.
 */
package com.f1j.ss.pivot;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.HitHandler;
import com.f1j.mvc.MouseHandler;
import com.f1j.mvc.PivotHandlerBase;
import com.f1j.spreadsheet.DragTool;
import com.f1j.spreadsheet.SelectionTool;
import com.f1j.spreadsheet.SheetController;
import com.f1j.spreadsheet.View;

/**
* Helper class to manage navigation operations using the pointer.
*/ 
public class PivotNavigation extends PivotHandlerBase {

   /**
    * Cursor ids are created once from the pivot table group's resources; getCursorForLevel maps
    * levels 1 to 4 onto four of them.
    */
   private final transient short cursorPivotSelect;
   private final transient short cursorRowLevel;
   private final transient short cursorColLevel;
   private final transient short cursorDataLevel;
   private final transient short cursorItemLevel;
   private final transient short cursorPivotItem;

   /**
    * Tried by findMouseHandler in this order, so a pointer matching several tools goes to the
    * earliest one.
    */
   private final transient MouseHandler rowHit;
   private final transient MouseHandler colHit;
   private final transient MouseHandler dataItemHit;
   private final transient MouseHandler rowLabelHit;
   private final transient MouseHandler colLabelHit;
   private final transient MouseHandler dataLabelHit;
   private final transient MouseHandler totalHit;
   private final transient MouseHandler filterHit;
   private final transient MouseHandler pageHit1;
   private final transient MouseHandler pageHit2;
   private final transient MouseHandler pageHit3;
   private final transient MouseHandler pageHit4;
   private final transient MouseHandler expandHit1;
   private final transient MouseHandler expandHit2;
   private final transient MouseHandler expandHit3;
   private final transient MouseHandler expandHit4;

   /**
    * Returned by getDefaultHandler(); it is not part of either matching chain here.
    */
   private final transient HitHandler defaultHandler;
   private final transient MouseHandler cellHit;

   /**
    * Header tools; findHeaderHandler tries sortHit4 first, then 1, 2, 3, then blankHit.
    */
   private final transient HitHandler sortHit1;
   private final transient HitHandler sortHit2;
   private final transient HitHandler sortHit3;
   private final transient HitHandler sortHit4;
   private final transient HitHandler blankHit;
   
   private final SheetController view;
   private final PivotTable pivotTable;

   /**
    * Creates a new PivotNavigation helper object.
    * @param view a SheetController
    * @param pivotTable a PivotTable instance
    */ 
	public PivotNavigation(SheetController view, PivotTable pivotTable) {
		super(view, pivotTable);
      this.view = view;
      this.pivotTable = pivotTable;

      Adapter adapter = pivotTable.getAdapter();
      // Resources come from the pivot table's group; each id passes through the adapter.
      Resources resources = Resources.getResources(pivotTable.getGroup());
      this.cursorPivotSelect = adapter.createCursor(resources, 1073741879);
      this.cursorRowLevel = adapter.createCursor(resources, 1073741876);
      this.cursorColLevel = adapter.createCursor(resources, 1073741877);
      this.cursorDataLevel = adapter.createCursor(resources, 1073741875);
      this.cursorItemLevel = adapter.createCursor(resources, 1073741878);
      this.cursorPivotItem = adapter.createCursor(resources, 1073741880);
      
      // Drag tools
      this.rowHit = new PivotRowHit(this, (short) 1);
      this.colHit = new PivotRowHit(this, (short) 2);
      this.dataItemHit = new PivotDataHit(this);
      this.rowLabelHit = new PivotLabelHit(this, (short) 1);
      this.colLabelHit = new PivotLabelHit(this, (short) 2);
      // Level 3 gives the label tool its top-edge test and kind 26.
      this.dataLabelHit = new PivotLabelHit(this, (short) 3);
      this.totalHit = new PivotTotalHit(this);
      this.filterHit = new PivotFilterHit(this);
      this.pageHit1 = new PivotPageHit(this, (short) 1);
      this.pageHit2 = new PivotPageHit(this, (short) 2);
      this.pageHit3 = new PivotPageHit(this, (short) 3);
      this.pageHit4 = new PivotPageHit(this, (short) 4);
      this.expandHit1 = new PivotExpandHit(this, (short) 1);
      this.expandHit2 = new PivotExpandHit(this, (short) 2);
      this.expandHit3 = new PivotExpandHit(this, (short) 3);
      this.expandHit4 = new PivotExpandHit(this, (short) 4);
      this.defaultHandler = new PivotDefaultHit(this);
      // A press on a cell of a pivot table selects as a plain click does, then tells the book's UI
      // listeners of the pivot cell: the popup trigger asks for the pivot menu, a double click for
      // the detail.
      this.cellHit = new SelectionTool(view, cursorPivotSelect, true) {
         public boolean isInCellArea() {
            for (int i = view.getSheetImpl().getPivotRangeCount(); i-- > 0;) {
               // Any pivot range on the sheet containing the pointer counts as the cell area.
               if (view.getSheetImpl().getPivotRangeAt(i).getRange().contains(pointer.getRow(), pointer.getCol()))
                  return true;
            }
            return false;
         }

         public boolean onMouseDown() {
            // Base handling runs first, so the selection is updated before listeners see the
            // event.
            super.onMouseDown();
            // Click count is read before the event is built and captured as a final local for the
            // anonymous event.
            final boolean twice = getView().getAdapter().getClickCount() > 1;
            view.getEventSource().fireUIEvent(new DragTool(this, pivotTable, getView().getSelection()) {
               {
                  // Instance initializer sets the target and click kind after the DragTool
                  // constructor has run.
                  target = DragTool.PIVOT_CELL;
                  clickKind = twice ? DOUBLE_CLICK : CLICK;
               }
            });
            return true;
         }
      };

      // Hit tools
      this.sortHit1 = new PivotSortHit(this, (short) 1);
      this.sortHit2 = new PivotSortHit(this, (short) 2);
      this.sortHit3 = new PivotSortHit(this, (short) 3);
      this.sortHit4 = new PivotSortHit(this, (short) 4);
      this.blankHit = new PivotBlankHit(this);
   }

   /**
    * Identifies the current SheetController.
    * @return Pivot table controller
    */ 
   protected final SheetController getView() {
      return view;
   }

   /**
    * Identifies the current PivotTable object.
    * @return Pivot table object.
    */ 
   protected final PivotTable getPivotTable() {
      return pivotTable;
   }

   /**
    * Identifies the pivot select cursor type.
    * @return Selection cursor id
    */ 
   protected final short getPivotSelectCursor() {
      return cursorPivotSelect;
   }

   /**
    * Identifies the pivot item cursor type.
    * @return Pivot item cursor id
    */ 
   protected final short getPivotItemCursor() {
      return cursorPivotItem;
   }

   /**
    * The tool of a press on any cell of a pivot table on the sheet; it matches in hitTest.
    * @return Pivot cell tool
    */
   public MouseHandler getCellHandler() {
      return cellHit;
   }

   /**
    * Returns the default handler.
    * @return Default handler
    */ 
   protected HitHandler getDefaultHandler() {
      return defaultHandler;
   }
   
	/**
	 * Fills newHandler[0] and returns true on a hit; on a miss the slot is left untouched.
	 */
	protected boolean findMouseHandler(MouseHandler[] newHandler) {

      // Base-class handlers take precedence over every pivot tool.
      boolean ok = super.findMouseHandler(newHandler);

      if (!ok) {
         ok = true;

         // Axis tools come before the data, label, total, filter, page and expand tools, so
         // overlapping areas resolve to the axis tool.
         if (rowHit.matches()) {
            newHandler[0] = rowHit;
         } else if (colHit.matches()) {
            newHandler[0] = colHit;
         } else if (dataItemHit.matches()) {
            newHandler[0] = dataItemHit;
         } else if (rowLabelHit.matches()) {
            newHandler[0] = rowLabelHit;
         } else if (colLabelHit.matches()) {
            newHandler[0] = colLabelHit;
         } else if (dataLabelHit.matches()) {
            newHandler[0] = dataLabelHit;
         } else if (totalHit.matches()) {
            newHandler[0] = totalHit;
         } else if (filterHit.matches()) {
            newHandler[0] = filterHit;
         } else if (pageHit1.matches()) {
            newHandler[0] = pageHit1;
         } else if (pageHit2.matches()) {
            newHandler[0] = pageHit2;
         } else if (pageHit3.matches()) {
            newHandler[0] = pageHit3;
         } else if (pageHit4.matches()) {
            newHandler[0] = pageHit4;
         } else if (expandHit1.matches()) {
            newHandler[0] = expandHit1;
         } else if (expandHit2.matches()) {
            newHandler[0] = expandHit2;
         } else if (expandHit3.matches()) {
            newHandler[0] = expandHit3;
         } else if (expandHit4.matches()) {
            newHandler[0] = expandHit4;
         } else {
            ok = false;
         }
      }

      return ok;
   }

   /**
    * Same contract as findMouseHandler, for header areas.
    */
   protected boolean findHeaderHandler(MouseHandler[] newHandler) {

      boolean ok = super.findHeaderHandler(newHandler);

      View chartManager = view.getView2();
      // Header tools are considered only when the view is ready or the sheet options are in mode
      // 1.
      if (!ok && (chartManager.isReady() || chartManager.getSheetOptions().mode == 1)) {
         ok = true;

         // Sort tool 4 is tested before sort tools 1 to 3.
         if (sortHit4.matches()) {
            newHandler[0] = sortHit4;
         } else if (sortHit1.matches()) {
            newHandler[0] = sortHit1;
         } else if (sortHit2.matches()) {
            newHandler[0] = sortHit2;
         } else if (sortHit3.matches()) {
            newHandler[0] = sortHit3;
         } else if (blankHit.matches()) {
            newHandler[0] = blankHit;
         } else {
            ok = false;
         }
      }

      return ok;
   }

   /**
    * Levels 1 to 4 give the row, column, data and item cursors; any other level gives 0, e.g.
    * level 3 gives cursorDataLevel.
    */
   protected short getCursorForLevel(short level) {
      short cursor = 0;

      switch (level) {
         case 1:
            cursor = cursorRowLevel;

            break;

         case 2:
            cursor = cursorColLevel;

            break;

         case 3:
            cursor = cursorDataLevel;

            break;

         case 4:
            cursor = cursorItemLevel;

            break;

         default:
            cursor = 0;
      }

      return cursor;
   }
}
