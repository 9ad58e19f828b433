package com.f1j.spreadsheet;

import com.f1j.mvc.Tool;
import com.quavivan.paint.Rect;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

/*
	Implements mouse movements initiated from the Auto fill handle

  */
class AutoFillTool extends Tool implements Constants {

    // used in drag method
    CellPoint cellRange = new CellPoint();
    /**
     * Holds the single range selected when the fill handle was hit; drop subtracts it from the
     * final selection to get the fill target.
     */
    CellRange fillSource = new CellRange();

    // save selection
    RangeSelection2 selectionModel;

    /**
     * Size of one repeat of the source block; drag snaps the selection to whole multiples of it.
     * Both stay 1 unless begin finds a format record in the source area.
     */
    int stepX, stepY;
    /**
     * Pane under the mouse-down; drag uses it unless dragging across panes is enabled.
     */
    int hitIndex;

    public boolean begin() {
        // save location
        View view = (View) super.controller.getView();
        hitIndex = view.paneAt(getX(), getY());
        view.setActivePane(hitIndex);

        // save reference to editing selection
        selectionModel = view.getSelection().cloneFor(view.getSheetOptions());

        // Compute step specifier based on selection area
        stepX= stepY = 1;
        // Only a SheetImpl can iterate format records, so other sheets keep a step of 1.
        if( view.getCurrentSheet() instanceof SheetImpl) {
            SheetImpl sheet = view.getCurrentSheet();
            AreaRef area= selectionModel.getRange(0);
            AreaIndex.Query iter = sheet.iterateFormats(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
            try {
                while( iter.hasNext()) {
                    // take the step from the first format record that the area accepts
                    StyleRecord styleInfo = (StyleRecord)iter.next();
                    if( area.intersects( styleInfo)) {
                        // stepX is paired with the height and stepY with the width, because drag
                        // applies stepX to the value read as a column and stepY to the value read
                        // as a row.
                        stepX= area.getRowCount();
                        stepY= area.getColCount();
                        break;
                    }
                }
            } finally {
                // The iterator is released even when a cast or intersects call throws.
                iter.close();
            }
        }

        return true;
    }

    public boolean end() {
        SheetController ctrl = (SheetController)super.controller;
        View view = (View)getView();
        RangeSelection2 select = view.getSelection();
        boolean ok= false;
        Rect r = new Rect();

        // only when auto fill is allowed and the selection is visible
        if ( (!view.getSheetOptions().allowAutoFill) || (!view.getSheetOptions().showFillHandle) || (!select.isVisibleSelection()) ||
                View.isBusy() || ctrl.isEditing()) {
            return ok;
        }

        // only for a single selected range
        if (select.getRangeCount() != 1)
            return ok;


        fillSource.set(select.getRange(0));
        int index= view.paneAt(getX(), getY());

        CellGeometry drag = null;

        // hit box around the fill handle at the corner of the range
        drag = view.getGeometry(index, 63);
        // Inflates the range rectangle to a small box from one pixel inside the bottom-right
        // corner to five pixels past it; e.g. right = 100 gives left 99 and right 105, so x from
        // 99 to 104 hits.
        if( drag.getRangeRect(fillSource.getRow1(),
                fillSource.getCol1(),
                fillSource.getRow2(),
                fillSource.getCol2(),
                r, true, true)) {
            r.left= r.right - 1;
            r.right = r.right + 5;
            r.top= r.bottom - 1;
            r.bottom = r.bottom + 5;
            ok= r.contains( getX(), getY());
            if ( ok) {
                // The bottom-right cell is the origin that drag measures from and clamps to, so a
                // fill never shrinks the source. drag reads it as ndx (row) in column, ndy (column) in row.
                cellRange.set(fillSource.getRow2(), fillSource.getCol2());
                select.setRanges( fillSource.getRow1(), fillSource.getCol1(), fillSource.getRow2(), fillSource.getCol2(), select.getAnchorRow(), select.getAnchorColumn(), select.getEndRow(), select.getEndColumn());
            }
        }
        return ok;
    }


    public boolean drag() {
        if( isCanceled()) return false;

        View view = (View)getView();
        RangeSelection2 select = view.getSelection();
        CellPoint destination = new CellPoint(select.cornerPoint);

        int x = getX();
        int y = getY();

        // determine the pane that the mouse is pointing in
        int target = hitIndex;
        if(view.getSheetOptions().dragAcrossPanes)
            target = view.findPane( x, y, true);

        // convert that to a cell for the target area
        CellGeometry geom = view.getGeometry( target, 63);
        geom.locate(  getX(), getY(), destination,
                super.autoScroll ,
                super.autoScroll );

        // make sure that the target location is legal
        int ndx= destination.getRow();
        int ndy= destination.getColumn();

        // Clamp so the fill only grows down or right of the source corner.
        if( ndy < cellRange.getRow()) {
            ndy= cellRange.getRow();
        }
        if( ndx < cellRange.getColumn()) {
            ndx= cellRange.getColumn();
        }

        int dragToRight= ndy - cellRange.getRow();
        int dragToBottom= ndx - cellRange.getColumn();

        // Only one direction is followed: whichever of the two offsets is larger wins, and the
        // other coordinate snaps back to the corner, so the result stays rectangular.
        if( dragToRight < dragToBottom)
            // follow dragToBottom
            ndy= cellRange.getRow();
        else
            // follow dragToRight
            ndx= cellRange.getColumn();

        // adjust mouse point to account for selection which
        // is not a multiple of the target step size selected
        AreaRef area= selectionModel.getRange(0);
        // Rounds the span up to a whole number of steps. Example: top 0, step 3, ndx 4 gives span
        // 7, 7/3*3 = 6, new ndx 5, so three-cell blocks are filled whole.
        int xspan= ndx - area.getRow1() + stepX;
        ndx= ( ( xspan / stepX) * stepX) + area.getRow1() - 1;

        int yspan= ndy - area.getCol1() + stepY;
        ndy= ( ( yspan / stepY) * stepY) + area.getCol1() - 1;

        // set the selection to the new result
        ( (SheetController)super.controller).setSelectedCell( ndx, ndy, target);

        return true;
    }

    public boolean drop() {
        SheetController ctrl = (SheetController)super.controller;
        View view = ctrl.view;
        view.endDrag();
        RangeSelection2 select= view.getSelection();
        // The cells gained by the drag; an empty result means the selection was not extended.
        CellRange fillTarget[]= select.getRange( 0).subtract( fillSource);
        CellRange source= fillSource;

        view.getCurrentSheet();

        if( fillTarget.length == 0)
            // source is same as target
            return false;

        try {
            SheetEditor editor = ctrl.getEditor();

            // unlock the old shared formulas within the source
            editor.unlockSharedFormulas( source, (short) (47));
            // unlock the old shared formulas within the target
            editor.unlockSharedFormulas( fillTarget[0], (short) (47));

            Object undo = null;
            // Undo is recorded before the copy so the copy can be reverted.
            if( ctrl.isUndoEnabled()) {
                SheetViewBase dwg = SheetViewBase.forResourceDrawings(view, 1073741901);
                ctrl.addUndo(dwg);
            }
            editor.copyRange( fillTarget[0], source, (short) 0, false, (short) 7);

            // Smart fill.  Extend borders if the border style
            // on the leading or trailing edge of the fill range
            // matches the corresponding range boundary

            if( view.getSheetOptions().isSmartFillEnabled()) {
                CellRange firstFollowed= fillSource;
                CellRange lastFollowed= fillTarget[0];

                // Only when the two ranges meet at a shared edge are the border styles carried
                // across that edge.
                if( firstFollowed.getCol2() + 1 == lastFollowed.getCol1()) {
                    editor.applyRange( lastFollowed.getRow1(), lastFollowed.getCol1() - 1,
                            0, lastFollowed.getColCount(),
                            0, lastFollowed.getCol1() - 1,
                            firstFollowed.getColCount());

                } else if( firstFollowed.getRow2() + 1 == lastFollowed.getRow1()) {
                    editor.applyRange( lastFollowed.getRow1() - 1, lastFollowed.getCol1(),
                            lastFollowed.getRowCount(), 0,
                            lastFollowed.getRow1() - 1, 0,
                            firstFollowed.getRowCount());
                }
            }

            // Continue a text series (a list of AutoFillLists) line by line past the copy; a
            // line that follows no list (error 1) keeps the copy.
            Sheet sheet= view.getCurrentSheet();
            boolean down= fillTarget[0].getRow1() > source.getRow2();
            for( int i= 0; i < ( down ? source.getColCount() : source.getRowCount()); ++i) {
                try {
                    if( down)
                        sheet.getBook().getAutoFiller().fillSeries( sheet, source.getRow2(), source.getCol1() + i,
                                fillTarget[0].getRowCount(), 0, source.getRowCount() - 1, 0, source.getRowCount());
                    else
                        sheet.getBook().getAutoFiller().fillSeries( sheet, source.getRow1() + i, source.getCol2(),
                                0, fillTarget[0].getColCount(), 0, source.getColCount() - 1, source.getColCount());
                } catch( F1Exception e) {
                    if( e.getError() != 1)
                        throw e;
                }
            }
        } catch( F1Exception e) {
            // Error code 1 is not reported; AutoFillLists.fillSeries raises that same code when no
            // series matches.
            if( e.getError() != 1)
                view.reportError( e);
        }

        return true;
    }

    AutoFillTool(SheetController controller) {
        super(controller, (short) 28, true);
    }
}
