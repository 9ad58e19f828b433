/*
 * Tracks a mouse drag that starts on a grid header and moves a line across the view. begin records
 * the pointer, picks the tracked axes from which header was hit, and draws the first line. Each
 * drag snaps and clamps the pointer, then redraws the line when it has moved on a tracked axis.
 * drop removes the line, ends the drag and applies the final position, while hitTest and click
 * serve the pointer when no drag is under way.
 */
package com.f1j.mvc;

import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.util.DataConflictException;

class DragSelectTool extends MouseTool {
    /**
     * Set in begin: trackX when the press lands in the row header, trackY when it lands in the
     * column header; both can be true.
     */
    boolean trackX;
    boolean trackY;

    /**
     * Scratch point for the snapped, clamped pointer; startPoint holds the last position drawn.
     */
    Offset anchor = new Offset();
    Offset startPoint = new Offset();

    /**
     * Clamp rectangle from getDragBounds, fetched once per drag in begin.
     */
    Rect bounds;
    /**
     * Raw pointer at begin: startCol holds x and startRow holds y, used by the one-pixel dead zone
     * in drop.
     */
    int startRow;
    int startCol;

    public boolean click() {
        GridView u = (GridView) this.getView();

        int i = this.getX();
        int j = this.getY();
        boolean h = false, v = false;

        // A DataConflictException from the header click is swallowed, and click still returns
        // true.
        try {
            h = u.columnHeader.contains(i, j);
            v = u.rowHeader.contains(i, j);
            u.applyHeaderClick(h, v);
        } catch (DataConflictException _ex) {
        }

        return true;
    }

    protected void updateDrag(boolean flag) {
        anchor.set(this.getX(), this.getY());
        ((GridView) getView()).snapToGrid(anchor);

        if (anchor.horizontal < bounds.left)
            anchor.horizontal = bounds.left;
        else if (anchor.horizontal > bounds.right)
            anchor.horizontal = bounds.right;

        if (anchor.vertical < bounds.top)
            anchor.vertical = bounds.top;
        else if (anchor.vertical > bounds.bottom)
            anchor.vertical = bounds.bottom;

        // Since && binds tighter than ||, this reads as: moved on a tracked axis, or forced by
        // flag.
        if (trackX && anchor.horizontal != startPoint.horizontal || 
            trackY && anchor.vertical != startPoint.vertical || flag) {
            // begin passes true, so there is no earlier line to invert away.
            if (!flag)
                invertDragLines();

            startPoint.copyFrom(anchor);
            invertDragLines();
        }
    }

    public boolean begin() {
        GridView u = (GridView) getView();
        bounds = u.getDragBounds();

        startCol = getX();
        startRow = getY();

        trackX = u.rowHeader.contains(startCol, startRow);
        trackY = u.columnHeader.contains(startCol, startRow);

        updateDrag(true);

        return true;
    }

    public boolean hitTest()
    {
        GridView u = (GridView) getView();

        if (u.isDragEnabled())
        {
            int i = getX();
            int j = getY();

            // Cursor codes: both headers give 14, the column header only gives 30, and the row
            // header only gives 31; drag picks the same codes from the track flags.
            if (u.columnHeader.contains(i, j))
            {
                if (u.rowHeader.contains(i, j))
                    setCursor((short) 14);
                else
                    setCursor((short) 30);

                return true;
            }
            else if (u.rowHeader.contains(i, j))
            {
                setCursor((short) 31);
                return true;
            }
        }

        return false;
    }

    public void invertDragLines() {
        if (getView().isInvertOnDrag()) {
            Painter u = getView().acquirePainter();

            if (trackX)
                u.invertRect(startPoint.horizontal, 0, 7, 32000);

            if (trackY)
                u.invertRect(0, startPoint.vertical, 32000, 7);

            getView().releasePainter(u);
        }
    }

    public boolean drag() {
        if (!isCanceled() && (getX() != startPoint.horizontal || getY() != startPoint.vertical)) {
            updateDrag(false);
            setCursor(trackX ? (trackY ? (short) 14 : (short) 31) : (short) 30);

            // Without live inversion, the first real move ends the drag at once.
            if (!getView().isInvertOnDrag())
                drop();
        }

        return true;
    }

    public boolean drop() {
        GridView u = (GridView) getView();
        invertDragLines();
        u.endDrag();

        int i = getX();
        int j = getY();

        // only a move of more than one pixel counts as a drag
        if (i < startCol - 1 || i > startCol + 1 || j < startRow - 1 || j > startRow + 1)
        {
            // Tracked axes use the snapped point, and an untracked axis keeps the view's current
            // position. Example: begin at (100, 50) and drop at (101, 49) applies nothing, while a
            // drop at (103, 50) applies.
            int x = trackX ? startPoint.horizontal : u.position.horizontal;
            int y = trackY ? startPoint.vertical : u.position.vertical;
            u.applyDrag(x, y);
        }

        return true;
    }

    DragSelectTool(ShapeHandle h) {
        super(h, (short) 14, false);
    }
}
