package com.f1j.ss.report;

import com.f1j.spreadsheet.CellRecord;

/**
 * Call back for iterating over cells.
 *
 */
public interface CellVisitor {

    /**
     * Called when a new row is found, before visitCell() is called
     * for its cells.
     *
     * @return true to continue iteration or false to terminate
     */
    abstract boolean enterRow(int index);

    /**
     * Called when the cells of a row have been visited.
     *
     * @return true to continue iteration or false to terminate
     */
    abstract boolean exitRow(int index);

    /**
     * Used to visit a cell.
     *
     * @param row    The row of the point in the search area that is visited.
     * @param column The column of the point in the search area that is visited.
     * @param cell   May be null.
     * @return true to continue iteration or false to terminate
     */
    abstract boolean visitCell(int row, int column, CellRecord cell);
}
