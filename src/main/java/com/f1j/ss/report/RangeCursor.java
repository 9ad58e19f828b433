package com.f1j.ss.report;

import com.f1j.spreadsheet.CellPoint;
import com.f1j.spreadsheet.CellRange;

import java.util.NoSuchElementException;

/**
 * Cursor for iterating over a range of cells, along each row and
 * then on to the next row; the bounds are set by the cell range
 * supplied at construction.
 *
 */
class RangeCursor {

    private final CellRange area;
    private int row;
    private int column;
    private boolean advancePending;

    /**
     * Create a RangeCursor over the cells in area.
     *
     * @param area
     */
    public RangeCursor(CellRange area) {
        advancePending = false;
        // The area is copied so later changes to the caller's range cannot move the cursor.
        this.area = new CellRange(area);
        row = this.area.getRow1();
        column = this.area.getCol1();
    }

    public boolean hasNext() {
        if (advancePending) {
            advance();
        }
        // The position is valid only when it lies inside the area; once row has passed the last
        // row the cursor is done.
        return (!area.isEmpty() && area.contains(row, column, row, column));
    }

    protected boolean isFirstRow() {
        return (!area.isEmpty() && row == area.getRow1());
    }

    protected int currentRow() {
        return row;
    }

    protected int currentColumn() {
        return column;
    }

    protected void nextColumn() {
        column++;
    }

    protected void nextRow() {
        row++;
        column = area.getCol1();
    }

    /**
     * The cursor moves one column right and wraps to the first column of the next row at the row
     * end. The inner hasNext() is safe from recursion because the pending flag was cleared first.
     */
    protected void advance() {
        advancePending = false;
        nextColumn();
        if (!hasNext()) {
            nextRow();
        }
    }

    public CellPoint next(CellPoint point) throws NoSuchElementException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        if (point == null) {
            point = new CellPoint(column, row);
        }
        // A point the caller passes in is reused and overwritten.
        point.set(column, row);
        advancePending = true;
        return point;
    }
}
