package com.f1j.spreadsheet;

import com.f1j.mvc.Tool;
import com.quavivan.paint.Painter;
import com.quavivan.util.F1Exception;

/**
 * Drags the boundary below a row header to change its height.
 */
class RowHeightDragTool extends Tool {

    // state used for duration of drag operation

    // records the row to be resized
    int rowIndex;
    // position of the drag line
    int startY;
    // distance of the cursor from the row boundary
    int offsetY;
    // base position at cursor hit time
    int baseY;
    // height of the row at cursor hit time
    int rowHeight;

    public void invertDragLine() {
        if ( getView().isInvertOnDrag()) {
            Painter p = getView().acquirePainter();
            // XOR drawing: calling this twice at the same startY erases the line, so calls must
            // stay paired.
            p.invertRect(0, startY, 32000, 1);
            getView().releasePainter(p);
        }
    }


    /**
     * unhides selected rows
     */
    public boolean unhideRows() {
        View v = (View)getView();
        try {
            if (isRowNotSelected()) {
                if (rowIndex >= 0) {
                    // A row outside any whole-row selection is auto-fitted alone; index -1 means
                    // no row was hit and nothing is done.
                    v.autoFit( rowIndex, 0, rowIndex, 32767, true, false);
                }
            }
            else
            {
                RangeSelection2 sel = v.getSelection();
                for (int i = 0; i < sel.getRangeCount(); i++)
                {
                    AreaRef area = sel.getRange( i);
                    if (area.isFullRows()) {
                        v.autoFit( sel.getRange( i).getRow1(), 0, sel.getRange( i).getRow2(), 32767, true, false);
                    }
                }
            }
        }
        catch (F1Exception f1jex) {
            getView().reportError(f1jex);
        }
        return true;
    }

    public boolean begin() {
        invertDragLine();
        return true;
    }

    /**
     * Hit test for a row boundary near the cursor.
     */
    public boolean end() {
        // if not ctrl & left
        if ( !super.controller.isControlDown() || !super.controller.isLeftButtonDown() ) {

            View view = (View) getView();
            view.getSelection();

            // find the location for hit test
            int x = getX();
            int y = getY();

            // find the hit location
            int fc = view.paneAt( x, y);
            CellGeometry drag = view.getGeometry( fc, 63);

            // rowLayout is the horizontal axis: the press must fall in the row-heading column.
            GridLayout rows= drag.rowLayout;
            if ( ((SheetController) super.controller).isEditing() || !view.getSheetOptions().allowResize ||
                    x < rows.firstPos ||
                    x > rows.scrollEnd) {
                return false;
            }

            GridLayout cols= drag.colLayout;
            boolean ok= false;

            int i= -1;
            // Index -1 tests the edge at scrollEnd before the laid-out rows; a hit there leaves
            // rowIndex -1, which drop treats as a default height change.
            for ( ; i < cols.count; i++) {
                if( i == -1) {
                    rowIndex= -1;
                    baseY=
                            startY= cols.scrollEnd;
                    rowHeight= cols.scrollEnd - cols.firstPos;
                } else {
                    rowIndex= cols.rows[i].index;
                    baseY=
                            startY= cols.rows[i].end;
                    // end is the row's last pixel, inclusive, so the height is one more
                    rowHeight= cols.rows[i].getSize() + 1;
                }

                offsetY= y - startY;
                // hit zone is limited by half of this row and half of the next one
                int upper= - (rowHeight / 2 - 1);
                // Hit zone is at most 4 pixels each side, and less where half the row above or
                // below is smaller; the last row gets 4 below.
                int lower= ( i == cols.count - 1) ? 4 : cols.rows[i + 1].getSize() / 2 - 1;

                if( upper < -4)
                    upper= -4;
                if( lower > 4)
                    lower= 4;

                if( ( offsetY >= upper) &&
                        ( offsetY <= lower)) {
                    ok= true;

                    // Below the line and over hidden rows, the grab moves to the next unsized row
                    // with height 0, so dragging down reveals it.
                    while( ( offsetY > 0) &&
                            ( rowIndex < cols.getMax()) &&
                            ( rowIndex >= cols.firstRow)) {

                        if( !cols.isRowSized( rowIndex + 1)) {
                            ++rowIndex;
                            rowHeight= 0;
                        } else
                            break;
                    }
                    break;
                }
            }

            return( ok);
        }
        return false;
    }

    /**
     * moves the drag line with the cursor
     */
    public boolean drag() {

        if( !isCanceled() && getY() != startY + offsetY) {
            int newY = getY();
            // remove the old line, recompute the startY of the new line and draw it
            invertDragLine();
            // offsetY keeps the grab distance so the line does not jump on the first move.
            startY = newY - offsetY;
            invertDragLine();

            // Without inverted drawing there is no preview line, so each move applies the height
            // at once.
            if ( !getView().isInvertOnDrag())
                drop();
        }
        return true;
    }

    /**
     * applies the dragged row height
     */
    public boolean drop() {

        invertDragLine();

        SheetController controller = (SheetController) super.controller;
        View view = controller.view;
        CellGeometry drag = view.getGeometry( view.getActivePane(), 63);
        int collator= drag.resolutionY;

        // convert the dragged height to twips, rounded
        int newHeight= ( (rowHeight + ( startY - baseY)) * 1440
                + collator / 2) / collator;
        if( newHeight > 28800)
            newHeight= 28800;
        if( newHeight < 0)
            newHeight= 0;

        RangeSelection2 sel = view.getSelection();
        SheetEditor editor= controller.getEditor();

        if( rowIndex == -1) {
            editor.setColumnHidden( newHeight);
            return true;
        }

        // if the dragged row is inside a selected range, all selected rows get the height
        boolean doSelectedOnly= true;

        for( int i= 0; i < sel.getRangeCount(); ++i) {
            AreaRef curArea= sel.getRange( i);
            if( curArea.isFullRows()) {
                int startPos= curArea.getRow1();
                int endPos= curArea.getRow2();
                if( ( startPos <= rowIndex) &&
                        ( endPos >= rowIndex)) {
                    doSelectedOnly= false;
                    break;
                }
            }
        }

        try {
            if( controller.isUndoEnabled()) {
                SheetViewBase dwg = SheetViewBase.forResource(view, 1073741899);
                controller.addUndo( dwg);
            }

            if( doSelectedOnly) {
                editor.setCellFlags( rowIndex, rowIndex, newHeight, false, false);
            } else {
                for( int i= 0; i < sel.getRangeCount(); ++i) {
                    AreaRef curArea= sel.getRange( i);
                    if( curArea.isFullRows()) {
                        editor.setCellFlags( sel.getRange( i).getRow1(), sel.getRange( i).getRow2(), newHeight, false, false);
                    }
                }
            }
        } catch( F1Exception e) {
            getView().reportError( e);
        }

        return true;
    }

    RowHeightDragTool(SheetController control) {
        super(control, (short) 24, false);
    }

    /**
     * verifies row is not in currently selected range
     */
    boolean isRowNotSelected() {
        View view = (View)getView();
        RangeSelection2 sel = view.getSelection();

        /*
        * loop through range selections and determine if
        * the row resides within any selected ranges
        */
        boolean bRowNotSelected = true;

        for (int i = 0; i < sel.getRangeCount(); i++) {
            AreaRef area = sel.getRange(i);
            if (area.isFullRows()) {
                int startRow = area.getRow1();
                int endRow = area.getRow2();
                if ((startRow <= rowIndex) && (endRow >= rowIndex)) {
                    return false;
                }
            }
        }
        return bRowNotSelected;
    }
}
