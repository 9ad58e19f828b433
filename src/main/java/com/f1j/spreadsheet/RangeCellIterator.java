package com.f1j.spreadsheet;

/**
 * Walks every cell of a block of a sheet, row by row, making an empty cell (in the row's or
 * column's format) where there is none, so that a format can be put on it: row, col, the cell and
 * the row of cells that holds it.
 */
public class RangeCellIterator
{
	private final SheetImpl sheet;
	private final int row1;
	private final int col1;
	private final int row2;
	private final int col2;
	public int row;
	public int col;
	public CellRecord cell;
	public CellRecordArray cellRow;

	public RangeCellIterator(SheetImpl sheet, CellRange range)
	{
		this.sheet = sheet;
		// Negative first corners are clamped to 0; the last corner is taken as given.
		this.row1 = Math.max(0, range.getRow1());
		this.col1 = Math.max(0, range.getCol1());
		this.row2 = range.getRow2();
		this.col2 = range.getCol2();
	}

	/**
	 * Call begin before moveNext; once the walk passes row2, both return false and leave cell and
	 * cellRow null.
	 */
	public boolean begin()
	{
		return seek(row1, col1);
	}

	public boolean moveNext()
	{
		return seek(row, col + 1);
	}

	private boolean seek(int fromRow, int fromCol)
	{
		// Past the last column the walk goes on at col1 of the next row.
		if (fromCol > col2)
		{
			fromRow++;
			fromCol = col1;
		}
		if (fromRow <= row2 && fromCol <= col2)
		{
			row = fromRow;
			col = fromCol;
			// Each step makes a cell where there is none, so a walk over a block fills the whole
			// block with cells.
			cell = sheet.ensureCell(row, col);
			cellRow = sheet.getRowCells(row);
			return true;
		}
		cell = null;
		cellRow = null;
		return false;
	}
}
