package com.f1j.spreadsheet;

import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;

/**
 * Walks the occupied cells of a block, row by row and across each row, either on a sheet or in an
 * array grid. After start/first and each advance/next, row and col (rowIdx and colIdx) give the
 * position and current (points) the cell there.
 */
public class ColumnIterator
{
	private SheetImpl sheet;
	private ArrayGrid grid;
	private int row1;
	private int col1;
	private int row2;
	private int col2;
	public int row;
	public int col;
	public int rowIdx;
	public int colIdx;
	public CellValue current;
	public CellValue points;

	public ColumnIterator()
	{
	}

	public ColumnIterator(SheetImpl sheet, int row1, int col1, int row2, int col2)
	{
		start(sheet, row1, col1, row2, col2);
	}

	public ColumnIterator(SheetImpl sheet, CellRange range)
	{
		this(sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}

	/** Sets the block on a sheet; hasNext/start then moves to its first occupied cell. */
	public void start(SheetImpl sheet, int row1, int col1, int row2, int col2)
	{
		this.sheet = sheet;
		this.grid = null;
		setBlock(row1, col1, row2, col2);
	}

	/** Sets the block in a grid whose cell [0][0] is at row1, col1. */
	public void init(ArrayGrid grid, int row1, int col1, int row2, int col2)
	{
		this.sheet = null;
		this.grid = grid;
		setBlock(row1, col1, row2, col2);
	}

	private void setBlock(int row1, int col1, int row2, int col2)
	{
		// The corners are put in order, so a block given bottom-right first is walked the same
		// way.
		this.row1 = Math.min(row1, row2);
		this.col1 = Math.min(col1, col2);
		this.row2 = Math.max(row1, row2);
		this.col2 = Math.max(col1, col2);
	}

	/** Moves to the first occupied cell of the block; false when there is none. */
	public boolean start()
	{
		return seek(row1, col1);
	}

	public boolean first()
	{
		return start();
	}

	public boolean hasNext()
	{
		return start();
	}

	/** True when any cell of the block is occupied. */
	public boolean isOccupied()
	{
		return start();
	}

	/** Moves to the next occupied cell; false at the end of the block. */
	public boolean advance()
	{
		// Continues in the same row just past the last cell found. seek moves on to col1 of the
		// following rows.
		return seek(row, col + 1);
	}

	public boolean next()
	{
		return advance();
	}

	private boolean seek(int fromRow, int fromCol)
	{
		// Stops at the grid's last row or the sheet's last used row. For example, a 3-row grid at
		// row1 10 with row2 20 stops at row 12.
		int lastRow = grid != null ? Math.min(row2, row1 + grid.getRows() - 1) : Math.min(row2, sheet.getLastRow());
		for (int r = fromRow; r <= lastRow; r++)
		{
			// Each row has its own length, so short rows end early.
			int lastCol = grid != null ? Math.min(col2, col1 + grid.getRowLength(r - row1) - 1) : Math.min(col2, sheet.getLastColForRow(r));
			for (int c = r == fromRow ? fromCol : col1; c <= lastCol; c++)
			{
				CellValue cell = grid != null ? grid.getCell(r - row1, c - col1) : sheet.getCell(r, c);
				// Any non-null grid cell counts. On a sheet, cells holding an empty value are
				// skipped.
				if (cell != null && (grid != null || !cell.isEmpty()))
				{
					row = rowIdx = r;
					col = colIdx = c;
					current = points = cell;
					return true;
				}
			}
		}
		// At the end both views of the cell are cleared. row and col keep the last position found.
		current = points = null;
		return false;
	}
}
