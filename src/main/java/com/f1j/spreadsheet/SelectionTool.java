/*
 * Turns presses and drags in a sheet view into range selections and decides whether a press starts
 * a drag of the selection. onMouseDown builds the anchor range from the clicked cell or header,
 * applies the plain, Ctrl, Shift and Ctrl+Shift rules, and sets dragKind; only a non-null dragKind
 * leads to the inherited onMouseDown. updateDrag moves the selection end to the cell under the
 * mouse, passing the trackRows and trackColumns flags from the press to locate. commitChanges
 * clears dragKind, and isInCellArea picks the cursor shape.
 */
package com.f1j.spreadsheet;

import com.f1j.mvc.ControllerTool;
import com.quavivan.paint.Rect;
import com.f1j.ss.report.ReportCanvas;
import com.f1j.ui.ChartEvent;
import com.f1j.ui.EditorComponent;

/*
 * Utility for manipulating selected cell range of the view.
 */
public class SelectionTool extends CellToolBase
{

   protected ChartEvent createTool(Object event)
   {
      return new DragTool(this, event, getView().getSelection());
   }

   public boolean onMouseDown()
   {
      // Cleared on every press so that a kind chosen by an earlier press cannot carry over.
      dragKind = null;
      View view = getView();
      SheetController controller = view.getController();
      boolean useFormulaTarget = view.getAdapter().getMouseComponent() instanceof EditorComponent;
      // While editing with the mouse over an EditorComponent the press is ignored: dragKind stays
      // null and true is returned.
      if (!controller.isEditing() || !useFormulaTarget)
      {
         view.requestFocus();
         // Mouse position and the pane under it, which becomes the active one
         int col = getX();
         int row = getY();
         int vis = view.paneAt(col, row);
         if (vis >= 0)
            view.setActivePane(vis);
         RangeSelection2 sel = view.getSelection();
         if (vis >= 0)
         {
            view.getPaneCell(vis, cellPoint);
            CellGeometry geom = view.getGeometry(vis, 63);
            trackColumns = true;
            trackRows = true;
            // A popup click with an existing selection in mode 0 first checks whether it falls
            // inside a range; if so the selection is kept and a drag begins.
            if (view.getAdapter().isPopupTrigger() && sel.getMode() == 0 && sel.getRangeCount() > 0)
            {
               // With an existing selection, see whether the popup click lies inside it
               int mouseColumn;
               // A click in the header band counts as -1 for that axis; a position findCell cannot
               // place ends the press with no change.
               if (col >= geom.getViewRect().left && col <= geom.rowLayout.scrollEnd)
               {
                  mouseColumn = -1;
               }
               else if (geom.rowLayout.findCell(col, cellPoint, false))
               {
                  mouseColumn = cellPoint.getColumn();
               }
               else
               {
                  return true;
               }
               int mouseRow;
               if (row <= geom.colLayout.scrollEnd)
               {
                  mouseRow = -1;
               }
               else if (geom.colLayout.findCell(row, cellPoint, false))
               {
                  mouseRow = cellPoint.getRow();
               }
               else
               {
                  return true;
               }
               // The first range holding the click wins. A cell must fall inside both bounds; a
               // header click matches only full-row or full-column ranges, and a corner click with
               // both axes at -1 matches none, since -1 lies below every first row and column.
               for (int selIndex = 0; selIndex < sel.getRangeCount(); selIndex++)
               {
                  AreaRef area = sel.getRange(selIndex);
                  boolean rowRange = area.isFullRows();
                  boolean colRange = area.isFullColumns();
                  if (mouseColumn > -1 && mouseRow > -1)
                  {
                     if (mouseColumn >= area.getCol1() && mouseColumn <= area.getCol2() && mouseRow >= area.getRow1() && mouseRow <= area.getRow2())
                     {
                        // Precedence: full rows and columns give AREA, then full rows, then full
                        // columns, then drawing objects, then a report, and AREA otherwise.
                        if (rowRange && colRange)
                        {
                           dragKind = DragTool.AREA;
                        }
                        else if (rowRange)
                        {
                           dragKind = DragTool.ROWS;
                        }
                        else if (colRange)
                        {
                           dragKind = DragTool.COLUMNS;
                        }
                        else if (view.getSelection().hasDrawingObjects())
                        {
                           dragKind = DragTool.OVERLAY;
                        }
                        else if (view.getReport() != null)
                        {
                           dragKind = ReportCanvas.DRAG;
                        }
                        else
                        {
                           dragKind = DragTool.AREA;
                        }

                        break;
                     }
                  }
                  else if (rowRange && mouseRow >= area.getRow1() && mouseRow <= area.getRow2())
                  {
                     dragKind = DragTool.ROWS;
                     break;
                  }
                  else if (colRange && mouseColumn >= area.getCol1() && mouseColumn <= area.getCol2())
                  {
                     dragKind = DragTool.COLUMNS;
                     break;
                  }
               }

               if (dragKind != null)
               {
                  // Keep the current selection so that it can be dragged
                  view.getAdapter().setAllowChangeSelection(false);
                  super.onMouseDown();
                  return true;
               }
            }

            // Use the start and end column to build the anchor range
            if (col >= geom.getViewRect().left && col <= geom.rowLayout.scrollEnd)
            {
               // Mouse over the row headers: span all columns
               anchor.setColumns(0, 32767);
               // The cursor column becomes the first visible one, and trackColumns is cleared so a
               // drag does not follow the mouse horizontally.
               cellPoint.setColumn(geom.rowLayout.getFirstVisible());
               trackColumns = false;
            }
            else if (geom.rowLayout.findCell(col, cellPoint, false))
            {
               anchor.setColumn(cellPoint.getColumn());
            }
            else
            {
               return true;
            }
            // Use the start and end row to build the anchor range
            if (row <= geom.colLayout.scrollEnd)
            {
               // Mouse over the column headers: span all rows
               anchor.setRows(0, 1073741823);
               // Same for rows: cursor on the first visible row and trackRows cleared.
               cellPoint.setRow(geom.colLayout.getFirstVisible());
               trackRows = false;
            }
            else if (geom.colLayout.findCell(row, cellPoint, false))
            {
               anchor.setRow(cellPoint.getRow());
            }
            else
            {
               return true;
            }
            // With the selection locked, the anchor is selected with the cursor on the clicked
            // cell, the last argument is false, and no modifier rule or drag kind applies.
            if (View.isSelectionLocked())
            {
               view.selectRange(anchor.getRow1(), anchor.getCol1(),
                       anchor.getRow2(), anchor.getCol2(),
                       cellPoint.getRow(), cellPoint.getColumn(),
                       cellPoint.getRow(), cellPoint.getColumn(), false);
            }
            else
            {
               boolean isRowRange = anchor.isFullRows();
               boolean isColRange = anchor.isFullColumns();

               // Ctrl+Shift on a header widens the current selection: full rows and columns extend
               // everything, otherwise rows or columns alone.
               if (isControlDown() && isShiftDown() && (isRowRange || isColRange))
               {
                  if (isRowRange)
                  {
                     if (isColRange)
                     {
                        sel.extendAll(true);
                     }
                     else
                     {
                        sel.extendRows(true);
                     }
                  }
                  else
                  {
                     sel.extendColumns(true);
                  }
               }
               else
               {
                  boolean drawStartCellWithCommit = true;
                  // A plain click clears the selection unless it holds exactly one range;
                  // selectRange below then sets the anchor.
                  if (!isControlDown() && !isShiftDown())
                  {
                     if (sel.getRangeCount() != 1)
                     {
                        sel.clear();
                     }
                  }
                  else
                  {
                     // With a modifier and existing ranges, Shift extends to the anchor's
                     // top-left, while Ctrl adds the anchor as a new range and moves the cursor in
                     // the active range; with no ranges the click falls through to selectRange.
                     if (sel.getRangeCount() > 0)
                     {
                        drawStartCellWithCommit = false;
                        if (isShiftDown())
                        {
                           sel.extendTo(anchor.getRow1(), anchor.getCol1());
                        }
                        else
                        {
                           sel.addRange(anchor);
                           sel.moveCursor(cellPoint.getRow(), cellPoint.getColumn(), sel.getActiveIndex());
                        }
                     }
                  }
                  if (drawStartCellWithCommit)
                  {
                     // select the anchor range and place the cursor on the clicked cell
                     view.selectRange(anchor.getRow1(), anchor.getCol1(),
                             anchor.getRow2(), anchor.getCol2(),
                             cellPoint.getRow(), cellPoint.getColumn(),
                             cellPoint.getRow(), cellPoint.getColumn(), true);
                  }
               }
               if (isDragEnabled())
               {
                  // Several ranges or a whole-sheet anchor give AREA; an empty selection gives no
                  // drag at all.
                  if (isRowRange && isColRange || sel.getRangeCount() > 1)
                  {
                     dragKind = DragTool.AREA;
                  }
                  else if (isRowRange)
                  {
                     dragKind = DragTool.ROWS;
                  }
                  else if (isColRange)
                  {
                     dragKind = DragTool.COLUMNS;
                  }
                  else if (sel.getRangeCount() > 0)
                  {
                     if (view.getSelection().hasDrawingObjects())
                     {
                        dragKind = DragTool.OVERLAY;
                     }
                     else if (view.getReport() != null)
                     {
                        dragKind = ReportCanvas.DRAG;
                     }
                     else
                     {
                        dragKind = DragTool.AREA;
                     }
                  }
                  else
                  {
                     dragKind = null;
                  }
               }
            }
         }
      }
      // The inherited press handling runs only when a drag kind was chosen.
      if (dragKind != null)
      {
         super.onMouseDown();
      }
      return true;
   }

   @Override
   public boolean commitChanges()
   {
      try
      {
         // The finally block clears dragKind even when the base returns false or an unchecked
         // exception escapes.
         return super.commitChanges();
      }
      finally
      {
         dragKind = null;
      }

   }

   public boolean updateDrag()
   {
      SheetController controller = (SheetController)((ControllerTool)this).controller;
      View view = getView();
      RangeSelection2 sel = view.getSelection();
      boolean useFormulaTarget = view.getAdapter().getMouseComponent() instanceof EditorComponent;
      if (!controller.isEditing() || !useFormulaTarget)
      {
         // Nothing happens with an empty or locked selection.
         if (sel.getRangeCount() != 0 && !View.isSelectionLocked())
         {
            CellPoint cp = new CellPoint(sel.cornerPoint);
            int col = getX();
            int row = getY();
            // Uses nearestPane, and unlike onMouseDown no negative-index check follows before
            // getGeometry.
            int startingAt = view.nearestPane(col, row);
            CellGeometry geom = view.getGeometry(startingAt, 63);
            geom.locate(col, row, cp, trackRows, trackColumns);

            // Moves the selection end to the located cell; the range grows from the corner point.
            controller.selectCell(cp.getRow(), cp.getColumn(), true, false);
         }
      }
      return true;
   }

   /*
    * Sets the cursor for the mouse position.
    */
   public boolean isInCellArea()
   {
      // Outside the base class's cell area it returns false with no cursor change; otherwise it
      // sets a cursor and returns true.
      boolean retval = super.isInCellArea();
      if (!retval)
      {
         return retval;
      }
      View view = getView();
      int col = getX();
      int row = getY();
      int vis = view.paneAt(col, row);
      if (vis >= 0)
      {
         CellGeometry geom = view.getGeometry(vis, 63);

         // Shape 26 when x is in the horizontal header band and y below the vertical one, 27 when
         // x is past the band and y in it, each only without Ctrl+Shift; 22 in all other cases.
         if (col <= geom.rowLayout.scrollEnd)
         {
            setCursor(row > geom.colLayout.scrollEnd && (!isControlDown() || !isShiftDown()) ? (short)26 : (short)22);
         }
         else
         {
            setCursor(row <= geom.colLayout.scrollEnd && (!isControlDown() || !isShiftDown()) ? (short)27 : (short)22);
         }

      }
      return true;

   }
   /**
    * Reused by each press; findCell also writes into cellPoint.
    */
   CellRange anchor = new CellRange();
   CellPoint cellPoint = new CellPoint();

   /**
    * Starts with cursor shape 22 and the flag set.
    */
   SelectionTool(SheetController p)
   {
      super(p, (short)22, true);
   }

   public SelectionTool(SheetController p, short short1, boolean flag)
   {
      super(p, short1, flag);
   }
}
