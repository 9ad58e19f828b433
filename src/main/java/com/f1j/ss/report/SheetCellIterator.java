package com.f1j.ss.report;

import com.f1j.spreadsheet.CellPoint;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.Sheet;

import java.util.NoSuchElementException;

/**
 * Iterates the cells of a sheet within an area.
 *
 */
class SheetCellIterator extends RangeCursor {

    private final Sheet sheet;
    private CellPoint currentCell = null;
    private final int column;

    /**
     * SheetCellIterator
     *
     * @param sheet
     * @param area
     */
    public SheetCellIterator(Sheet sheet, CellRange area) {
        super(area);
        this.sheet = sheet;
        // The start column is captured before any advance, while the cursor still points at the
        // area's first cell.
        column = currentColumn();
    }

    public CellRecord nextCell(CellRecord cell) throws NoSuchElementException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        if (cell == null) {
            cell = sheet.getCell(currentRow(), currentColumn());
        }
        // next() only marks the cursor to advance on the next hasNext(), so currentCell stays on
        // the cell that was just read.
        currentCell = next(currentCell);
        return cell;
    }

    /**
     * A cell is on a row start when it sits in the column the iterator started on, which is the
     * area's first column.
     */
    protected boolean isOnRow() {
        return currentCell.getColumn() == column;
    }

    /**
     * Visit the iterator over the cells in the search area.
     *
     * @param visitor An object implementing the CellVisitor interface.These
     *                methods are invoked as the iterator progresses through cells implied
     *                by it's search area.
     * @return true if continuing or false if terminated by the client
     */
    public boolean forEachCell(CellVisitor visitor) {
        boolean onRow = false;
        boolean result = true;
        while (result && hasNext()) {
            CellRecord cell = nextCell(null);
            if (isOnRow()) {
                // Every row start except the first closes the row before it.
                if (!isFirstRow()) {
                    result = visitor.exitRow(currentCell.getRow());
                }
                if (result) {
                    result = visitor.enterRow(currentCell.getRow());
                    onRow = true;
                }
            }
            if (result) {
                // visitCell is also called with a null cell for empty positions.
                result = visitor.visitCell(currentCell.getRow(), currentCell.getColumn(), cell);
            }
        }
        // The last row is closed even when the visitor stopped the walk, and a false result from
        // either the walk or that exitRow becomes the return value.
        if (onRow) {
            result = visitor.exitRow(currentCell.getRow()) && result;
        }
        return result;
    }
}
