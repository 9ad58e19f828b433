package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;

/**
 * A rectangular block of cells given by its first and last row and column (inclusive). A range
 * whose last row or column lies before its first is empty.
 */
public class CellRange
{
	/**
	 * The highest row and column index. A range that reaches both ends of one of them counts as
	 * whole rows or whole columns.
	 */
	public static final int MAX_ROW = 1073741823;
	public static final int MAX_COL = 32767;

	int row1;
	int col1;
	/**
	 * With row1 and col1 at 0, these defaults make a new range empty (0 rows, 0 columns).
	 */
	int row2 = -1;
	int col2 = -1;
	/**
	 * False until one of the setters runs. An empty range can still be valid, and intersect never
	 * changes this flag.
	 */
	public boolean valid;

	public CellRange()
	{
	}

	public CellRange(int row1, int col1, int row2, int col2)
	{
		set(row1, col1, row2, col2);
	}

	public CellRange(CellRange other)
	{
		set(other);
	}

	public int getRow1()
	{
		return row1;
	}

	public int getCol1()
	{
		return col1;
	}

	public int getRow2()
	{
		return row2;
	}

	public int getCol2()
	{
		return col2;
	}

	public void setRow1(int row)
	{
		row1 = row;
	}

	public void setCol1(int col)
	{
		col1 = col;
	}

	public void setRow2(int row)
	{
		row2 = row;
	}

	public void setCol2(int col)
	{
		col2 = col;
	}

	public int getRowCount()
	{
		// The count is 0 or negative on an empty range, for example row1 5 and row2 3 gives -1.
		return row2 - row1 + 1;
	}

	public int getColCount()
	{
		return col2 - col1 + 1;
	}

	public void set(int row1, int col1, int row2, int col2)
	{
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
		// Every corner setter marks the range valid, including ones that leave it empty.
		valid = true;
	}

	public void set(CellRange other)
	{
		row1 = other.row1;
		col1 = other.col1;
		row2 = other.row2;
		col2 = other.col2;
		valid = other.valid;
	}

	/**
	 * info is not used; the copy is the same as set(other).
	 */
	public void copy(CellRange other, CopyInfo info)
	{
		set(other);
	}

	/** Takes both corners as the parser left them. */
	public void appendRange(CellRangeParser parser)
	{
		set(parser.getRow1(), parser.getCol1(), parser.getRow2(), parser.getCol2());
	}

	/**
	 * Only the rows change. On a default range col2 stays -1, so the range is still empty after
	 * this.
	 */
	public void setRows(int first, int last)
	{
		row1 = first;
		row2 = last;
		valid = true;
	}

	public void setColumns(int first, int last)
	{
		col1 = first;
		col2 = last;
		valid = true;
	}

	public void setRow(int row)
	{
		setRows(row, row);
	}

	public void setColumn(int col)
	{
		setColumns(col, col);
	}

	public void setCorners(CellPoint topLeft, CellPoint bottomRight)
	{
		set(topLeft.row, topLeft.column, bottomRight.row, bottomRight.column);
	}

	/** Grows the range to take in the point. */
	public void include(CellPoint point)
	{
		// An empty range is replaced, not grown. Taking min and max against its stale corners
		// would pull in cells the point never touched.
		if (isEmpty())
		{
			set(point.row, point.column, point.row, point.column);
			return;
		}
		row1 = Math.min(row1, point.row);
		col1 = Math.min(col1, point.column);
		row2 = Math.max(row2, point.row);
		col2 = Math.max(col2, point.column);
	}

	/** Sets this range to the smallest range holding both a and b. */
	public void setUnion(CellRange a, CellRange b)
	{
		set(Math.min(a.row1, b.row1), Math.min(a.col1, b.col1), Math.max(a.row2, b.row2), Math.max(a.col2, b.col2));
	}

	/** Orders the corners so that row1 <= row2 and col1 <= col2. */
	public void normalize()
	{
		if (row1 > row2)
		{
			int t = row1;
			row1 = row2;
			row2 = t;
		}
		// normalize leaves valid as it was.
		if (col1 > col2)
		{
			int t = col1;
			col1 = col2;
			col2 = t;
		}
	}

	public boolean isEmpty()
	{
		// Either axis being reversed makes the range empty. [3,0:2,5] is empty even though its
		// columns are fine.
		return row2 < row1 || col2 < col1;
	}

	public boolean isValid()
	{
		return valid;
	}

	public boolean isSingleCell()
	{
		return row1 == row2 && col1 == col2;
	}

	/** True when the range spans every column, i.e. it is made of whole rows. */
	public boolean isFullRows()
	{
		// The checks use <= and >= so that ranges wider than the sheet still count as whole rows
		// or columns.
		return col1 <= 0 && col2 >= MAX_COL;
	}

	/** True when the range spans every row, i.e. it is made of whole columns. */
	public boolean isFullColumns()
	{
		return row1 <= 0 && row2 >= MAX_ROW;
	}

	public boolean isWholeSheet()
	{
		return isFullRows() && isFullColumns();
	}

	public boolean contains(int row, int col)
	{
		return row >= row1 && row <= row2 && col >= col1 && col <= col2;
	}

	public boolean contains(CellPoint point)
	{
		return contains(point.row, point.column);
	}

	/** True when the block row1..row2, col1..col2 lies wholly inside this range. */
	public boolean contains(int row1, int col1, int row2, int col2)
	{
		return row1 >= this.row1 && row2 <= this.row2 && col1 >= this.col1 && col2 <= this.col2;
	}

	public boolean contains(CellRange other)
	{
		return contains(other.row1, other.col1, other.row2, other.col2);
	}

	/** True when this range lies wholly inside other. */
	public boolean isWithin(CellRange other)
	{
		return other.contains(this);
	}

	public boolean intersects(int row1, int col1, int row2, int col2)
	{
		return row1 <= this.row2 && row2 >= this.row1 && col1 <= this.col2 && col2 >= this.col1;
	}

	public boolean intersects(CellRange other)
	{
		return intersects(other.row1, other.col1, other.row2, other.col2);
	}

	/** Cuts the range down to the part it shares with other (empty when they do not meet). */
	public void intersect(CellRange other)
	{
		// When the two ranges do not meet, some last index ends up before its first, so isEmpty
		// becomes true.
		row1 = Math.max(row1, other.row1);
		col1 = Math.max(col1, other.col1);
		row2 = Math.min(row2, other.row2);
		col2 = Math.min(col2, other.col2);
	}

	public boolean sameAs(CellRange other)
	{
		// Compares corners only. A null other gives false, and the valid flag plays no part.
		return other != null && row1 == other.row1 && col1 == other.col1 && row2 == other.row2 && col2 == other.col2;
	}

	public String toString()
	{
		return "[" + row1 + "," + col1 + ":" + row2 + "," + col2 + "]";
	}

	/** Moves the block by rows and columns. */
	public void offset(int rows, int cols)
	{
		set(getRow1() + rows, getCol1() + cols, getRow2() + rows, getCol2() + cols);
	}
}
