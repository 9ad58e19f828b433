package com.f1j.spreadsheet;

/**
 * Walks the cells present in a block of a sheet (empty ones that only carry a format too), row by
 * row: row, col, the cell and the row of cells that holds it.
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
		this.row1 = Math.max(0, range.getRow1());
		this.col1 = Math.max(0, range.getCol1());
		this.row2 = range.getRow2();
		this.col2 = range.getCol2();
	}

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
		int lastRow = Math.min(row2, sheet.getLastRow());
		for (int r = fromRow; r <= lastRow; r++)
		{
			CellRecordArray cells = sheet.getRowCells(r);
			if (cells == null)
				continue;
			int lastCol = Math.min(col2, cells.getAllocated() - 1);
			for (int c = r == fromRow ? fromCol : col1; c <= lastCol; c++)
				if (cells.getCell(c) != null)
				{
					row = r;
					col = c;
					cell = cells.getCell(c);
					cellRow = cells;
					return true;
				}
		}
		cell = null;
		cellRow = null;
		return false;
	}
}
