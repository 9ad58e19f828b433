/*
 * Handles mouse actions on a sheet view. editCell turns the mouse position into either an edit of
 * header text or an in-cell edit, isInCellArea tests whether the position lies in a pane's cell
 * grid, and commitChanges applies the pending fill range through the controller. editCell and
 * isInCellArea read the position with getX/getY, find the pane under it with paneAt, and work with
 * that pane's CellGeometry; a negative pane index means no pane, and nothing is done for it.
 * Failures are reported through the view's showError rather than thrown.
 */
package com.f1j.spreadsheet;

import com.f1j.mvc.ControllerTool;
import com.quavivan.util.F1Exception;
import com.quavivan.util.RscBase;

/*
 *  This is the base class for cell selecting tools.
 */
class CellToolBase extends ViewTool
{

   /**
    * Starts editing at the mouse position.
    * Cases:
    *
    * Row or column header: edit the header text
    * Cell: if cell editing is on, start editing the cell
    */
   public boolean editCell()
   {
      // Starts at -1,-1; after locate, a column above -1 selects that column's text, else a row
      // above -1 selects that row's text, and if neither is set the top-left text is used, both
      // when reading and when writing back.
      CellPoint cellPoint = new CellPoint(-1, -1);

      View view = getView();
      SheetController controller = view.getController();
      SheetOptions opts = view.getSheetOptions();
      int col = getX();
      int row = getY();
      int vis = view.paneAt(col, row);
      if (vis >= 0)
      {
         CellGeometry geom = view.getGeometry(vis, 63);

         Sheet s = view.getCurrentSheet();

         geom.locate(col, row, cellPoint, false, false);

         // The horizontal position is tested against rowLayout and the vertical one against
         // colLayout; anything past endPos lies beyond the drawn area.
         boolean stabValid = col <= geom.rowLayout.endPos && row <= geom.colLayout.endPos;
         // True for x from firstPos through scrollEnd, the band before the first cell pixel, which
         // isInCellArea puts at scrollEnd + 1.
         boolean stabColHdr = col >= geom.rowLayout.firstPos && col < geom.rowLayout.scrollEnd + 1;
         boolean stabRowHdr = row >= geom.colLayout.firstPos && row < geom.colLayout.scrollEnd + 1;

         if (stabValid)
         {
            view.setActivePane(vis, true);
         }

         // Header editing needs the option on, the position inside the drawn area and in at least
         // one header band.
         if (opts.canEditHeaders() && (stabColHdr | stabRowHdr) && stabValid)
         {
            // Passes 16 when the position is in the vertical header band and 8 otherwise; a
            // refusal shows a protection error and nothing is edited.
            if (!s.isAllowed(stabRowHdr ? 16 : 8))
            {
               view.showError(new AccessDeniedException(AccessDeniedException.eSheetIsProtected));
            }
            else
            {
               try
               {
                  RscBase resMgr = Resources.getResources(view.getGroup(), view.getAdapter().getUILocale());
                  String title = resMgr.getString(1073741876);
                  String str = view.getAdapter().editText(title,
                          (cellPoint.getColumn() > -1)
                          ? s.getColText(cellPoint.getColumn())
                          : (cellPoint.getRow() > -1)
                          ? s.getRowText(cellPoint.getRow())
                          : s.getTopLeftText(),
                          4,
                          50,
                          -1, -1);
                  // A null result leaves the text unchanged; an empty string is turned into null
                  // before it is stored.
                  if (str != null)
                  {
                     if (str.length() == 0)
                     {
                        str = null;
                     }
                     SheetEditor filler = controller.getEditor();
                     if (cellPoint.getColumn() > -1)
                     {
                        filler.setColumnText(cellPoint.getColumn(), str);
                     }
                     else if (cellPoint.getRow() > -1)
                     {
                        filler.setRowText(cellPoint.getRow(), str);
                     }
                     else
                     {
                        filler.setTopLeftText(str);
                     }
                  }
               }
               catch (F1Exception ex)
               {
                  view.showError(ex);
               }
            }
         }
         else if (opts.canEditCells() && stabValid && !stabColHdr && !stabRowHdr)
         {
            controller.startEdit(false, true, false, 0, null);
         }
      }
      // Returns true whether or not anything was edited.
      return true;
   }

   public boolean isInCellArea()
   {
      View view = getView();
      int col = getX();
      int row = getY();
      boolean retVal = false;
      int vis = view.paneAt(col, row);
      if (vis >= 0)
      {
         CellGeometry geom = view.getGeometry(vis, 63);
         // Example: with scrollEnd 40 and endPos 500, x = 41 is inside and x = 40 is not; the same
         // test runs on the vertical layout.
         retVal = col >= geom.rowLayout.scrollEnd + 1 && col <= geom.rowLayout.endPos
                 && row >= geom.colLayout.scrollEnd + 1 && row <= geom.colLayout.endPos;
      }
      return retVal;
   }

   public boolean commitChanges()
   {
      try
      {
         SheetController s = (SheetController)((ControllerTool)this).controller;
         s.applyFillRange(true);
      }
      catch (OutOfMemoryError oome)
      {
         getView().showError(new F1Exception((short)3));
         return false;
      }
      catch (F1Exception f1)
      {
         // let the user know
         getView().showError(f1);
         return false;
      }
      return true;
   }

   CellToolBase(SheetController p, boolean flag)
   {
      this(p, (short)0, flag);
   }

   CellToolBase(SheetController p, short short1, boolean flag)
   {
      super(p, short1, flag);
   }
}
