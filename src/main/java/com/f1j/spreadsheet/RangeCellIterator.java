package com.f1j.spreadsheet;

/**
 * Walks the cells present in a block of a sheet, row by row: row, col, the cell and the row of
 * cells that holds it.
 */
public class RangeCellIterator extends ColumnIterator
{
	private final SheetImpl sheet;
	public CellRecord cell;
	public CellRecordArray cellRow;

	public RangeCellIterator(SheetImpl sheet, CellRange range)
	{
		super(sheet, range);
		this.sheet = sheet;
	}

	public boolean begin()
	{
		return take(start());
	}

	public boolean moveNext()
	{
		return take(advance());
	}

	private boolean take(boolean found)
	{
		cell = found ? (CellRecord) current : null;
		cellRow = found ? sheet.getRowCells(row) : null;
		return found;
	}
}
