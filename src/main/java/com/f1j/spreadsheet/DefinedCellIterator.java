package com.f1j.spreadsheet;

/**
 * Walks the cells a block of a sheet holds (the cells with a record), row by row: rowIndex and
 * colIndex give the place, current the cell and rowCells the row of cells that holds it.
 */
public class DefinedCellIterator
{
	private final SheetImpl sheet;
	private final CellRange range;
	public int rowIndex;
	public int colIndex;
	public CellRecord current;
	public CellRecordArray rowCells;

	public DefinedCellIterator(SheetImpl sheet, CellRange range)
	{
		this.sheet = sheet;
		this.range = range;
	}

	/** Moves to the first cell of the block; false when it holds none. */
	public boolean seekFirst()
	{
		rowIndex = range.getRow1();
		// Starts one column before col1 because seekNext increments the column before it reads a
		// cell.
		colIndex = range.getCol1() - 1;
		rowCells = sheet.getRowCells(rowIndex);
		return seekNext();
	}

	/** Moves to the next cell of the block; false after the last one. */
	public boolean seekNext()
	{
		// Rows past the sheet's last row are not visited, even when the range goes further.
		int lastRow = Math.min(range.getRow2(), sheet.getLastRow());
		while (rowIndex <= lastRow)
		{
			// A row with no cell array is skipped whole.
			if (rowCells != null)
			{
				int lastCol = Math.min(range.getCol2(), rowCells.getLastIndex());
				while (++colIndex <= lastCol)
				{
					current = rowCells.getCell(colIndex);
					if (current != null)
						return true;
				}
			}
			rowIndex++;
			colIndex = range.getCol1() - 1;
			rowCells = sheet.getRowCells(rowIndex);
		}
		current = null;
		// After the last cell, rowCells is null along with current.
		rowCells = null;
		return false;
	}
}
