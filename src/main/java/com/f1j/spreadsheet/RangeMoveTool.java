package com.f1j.spreadsheet;

import com.f1j.mvc.Tool;
import com.quavivan.paint.Rect;
import com.quavivan.util.F1Exception;

/**
 * Drags a selected range by its border to move it, or to copy it when Ctrl was held at mouse-down.
 */
class RangeMoveTool extends Tool implements Constants {

    // state used for duration of drag operation

    // copy instead of move
    boolean isCopy;

    // saved state of the selection
    RangeSelection2 savedSelection;

    // point dragged to
    CellPoint dragOffset = new CellPoint();
    CellPoint tempRange = new CellPoint();
    CellPoint dropRange = new CellPoint();

    // photocopy of current selection
    CellPoint originalRange = new CellPoint();

    // extent of initial source range
    CellPoint sourceRange = new CellPoint();
    CellPoint sourceEnd = new CellPoint();
    CellRange sourceArea = new CellRange();

    // location in which mouse-down occurred
    int hitRow;

    /**
     * starts a range move: saves the selection state and the pane hit
     */
    public boolean begin() {
        isCopy = super.controller.isControlDown();

        View view = (View)super.controller.getView();
        RangeSelection2 select= view.getSelection();

        // we will modify the selection, so we
        // need to save its starting state
        savedSelection= select.cloneFor( view.getSheetOptions());
        // Marks the selection as moving until drop clears the flag.
        select.moving = true;

        // cache location
        hitRow = view.paneAt( getX(), getY());
        view.setActivePane( hitRow);
        setCursor( (short) 0);

        return true;
    }

    /**
     * returns true when the mouse is on the border of the single selected range
     */
    public boolean end() {
        View view = (View)super.controller.getView();
        RangeSelection2 select = view.getSelection();
        SheetController ctrl = (SheetController)super.controller;

        boolean moveBegins = false;
        Rect r = new Rect();

        // Move is refused while another operation is busy or a cell is being edited.
        if ( !view.getSheetOptions().moveAllowed ||
                !select.isVisibleSelection() ||
                View.isBusy() ||
                ctrl.isEditing()) {

            return false;
        }

        // only for a single selected range
        if (select.getRangeCount() != 1)
            return false;

        AreaRef selRegion= select.getRange( 0);
        originalRange.assign( select.getActiveCell());
        sourceRange.set(selRegion.getCol1(), selRegion.getRow1());
        sourceEnd.set(selRegion.getCol2(), selRegion.getRow2());
        sourceArea.set( selRegion);

        dragOffset.set(0, 0);

        int cx = getX();
        int cy = getY();

        int fc = view.paneAt( cx, cy);

        if( fc >= 0) {
            CellGeometry drag = view.getGeometry( fc, 63);

            if( drag.getRangeRect( sourceArea.getRow1(), sourceArea.getCol1(),
                    sourceArea.getRow2(), sourceArea.getCol2(),
                    r, true, true)) {
                // if closer than 4 to left then force left
                if(  r.left > cx &&
                        ( r.left - cx) < 4)
                    r.left= cx;
                else if( cx > r.right - 1 &&
                        ( cx - ( r.right - 1)) < 4)
                    // if closer than 4 to right then force right
                    r.right= cx + 1;
                // if closer than 4 to top then force top
                if(  r.top > cy &&
                        ( r.top - cy) < 4)
                    r.top= cy;
                else if( cy > r.bottom - 1 &&
                        ( cy - ( r.bottom - 1)) < 4)
                    // if closer than 4 to bottom then force bottom
                    r.bottom= cy + 1;

                // the mouse must be on the edge of the range
                if( r.contains( cx, cy) &&
                        ( ( cx == r.left) ||
                        ( cx == r.right - 1) ||
                        ( cy == r.top) ||
                        ( cy == r.bottom - 1))) {
                    // The cell under the press is the reference point; drag offsets are measured
                    // from it.
                    dropRange.assignPoint( originalRange);
                    view.getGeometry( fc, 0).locate( cx, cy,
                            dropRange, false, false);
                    selRegion.moveTo( dropRange);
                    // speed up first call to compute new selection
                    tempRange.assignPoint( dropRange);
                    dragOffset.set( 0, 0);

                    moveBegins= true;
                }
            }
        }
        return moveBegins;
    }

    /**
     * moves the selection by the distance dragged, kept inside the sheet
     */
    public boolean drag() {
        View view = (View)super.controller.getView();

        if( isCanceled()) return true;

        tempRange.assignPoint( dropRange);
        CellGeometry drag = view.getGeometry( hitRow, 63);
        drag.locate( getX(), getY(), tempRange,
                super.autoScroll , super.autoScroll);

        // check for backwards drag first
        // if at selection edge, remember the amount
        // moved and set selection to top edge
        dragOffset.diff( tempRange, dropRange);

        CellPoint end = new CellPoint();
        end.setSum( sourceArea.getCol1(), sourceArea.getRow1(), dragOffset);

        int minColumn = view.getGeometry( hitRow, 0).rowLayout.getFirstVisible();
        int minRow = view.getGeometry( hitRow, 0).colLayout.getFirstVisible();
        // Backward drags are clamped so the range's top-left never goes before the first visible
        // row or column, and the correction never turns the offset positive.
        if( end.getRow() < minRow) {
            dragOffset.row += minRow - end.getRow();
            if( dragOffset.row > 0)
                dragOffset.row= 0;
        }
        if( end.getColumn() < minColumn) {
            dragOffset.column += minColumn - end.getColumn();
            if( dragOffset.column > 0)
                dragOffset.column= 0;
        }

        // check for forward drag (to max column,row) and remember the amount
        // moved and set selection to max row column
        end.setSum( sourceArea.getCol2(), sourceArea.getRow2(), dragOffset);
        // Forward drags are clamped so the bottom edge stays at or under row 1073741823 and the
        // right edge at or under column 32767.
        if( end.getRow() > CellRange.MAX_ROW)
            dragOffset.row -= end.getRow() - CellRange.MAX_ROW;

        if( end.getColumn() > CellRange.MAX_COL)
            dragOffset.column -= end.getColumn() - CellRange.MAX_COL;

        int anchorCol = ( originalRange.getColumn() + dragOffset.getColumn());
        int anchorRow = ( originalRange.getRow() + dragOffset.getRow());

        // set selection to source-range moved by the drag offset
        RangeSelection2 select = view.getSelection();
        select.setRanges( sourceRange.getRow() + dragOffset.getRow(), sourceRange.getColumn() + dragOffset.getColumn(), sourceEnd.getRow() + dragOffset.getRow(), sourceEnd.getColumn() + dragOffset.getColumn(), anchorRow, anchorCol, anchorRow, anchorCol);
        view.updateSelection();

        return true;
    }

    /**
     * copies or moves the source range to the dragged position
     */
    public boolean drop() {

        setCursor( (short) 29);

        SheetController controller = (SheetController)super.controller;
        View view = controller.view;
        view.endDrag();

        RangeSelection2 select = view.getSelection();
        select.moving = false;

        // avoid call to a model update if nothing has changed
        if ( ( dragOffset.getColumn() != 0) || ( dragOffset.getRow() != 0)) {
            SheetEditor editor= controller.getEditor();

            Object undo;

            try {
                // unlock the old shared formulas
                editor.unlockSharedFormulas( sourceArea,
                        ( short) 47);
                // unlock the old shared formulas
                editor.unlockSharedFormulas( select.getRange( 0),
                        ( short) 47);

                undo = null;
                if( controller.isUndoEnabled()) {

                    SheetViewBase dwg;
                    if( isCopy) {
                        dwg = SheetViewBase.forResourceDrawings(view, 1073741904);
                    } else {
                        // A move and a copy record different undo resources.
                        dwg = SheetViewBase.forResourceDrawings(view, 1073741905);
                    }

                    controller.addUndo(dwg);
                }

                if (isCopy) {
                    editor.copyRange( select.getRange( 0),
                            sourceArea,
                            (short) 0, false, (short) 7);
                } else {
                    // A move shifts the source cells by the offset rather than copying and
                    // clearing.
                    editor.applyShiftAll( sourceArea.getRow1(), sourceArea.getCol1(),
                            sourceArea.getRow2(), sourceArea.getCol2(),
                            dragOffset.getRow(), dragOffset.getColumn(), false, false, 0);
                }

                select.applyFormats();

            } catch( F1Exception e) {
                // On failure the selection goes back to the source range and the original active
                // cell.
                select.setRanges( sourceRange.getRow(), sourceRange.getColumn(), sourceEnd.getRow(),
                        sourceEnd.getColumn(), originalRange.getRow(),
                        originalRange.getColumn(), originalRange.getRow(),
                        originalRange.getColumn());

                view.reportError( e);
            }

            controller.finishEdit();
        }

        return true;
    }

    RangeMoveTool(SheetController control) {
        super( control, (short) 29, true);
    }

}
