package com.f1j.spreadsheet;

/**
 * One area of a selection.
 */
public class AreaRef extends CellRange
{
	public AreaRef()
	{
	}

	public AreaRef(int row1, int col1, int row2, int col2)
	{
		super(row1, col1, row2, col2);
	}

	public AreaRef(CellRange other)
	{
		super(other);
	}

	/**
	 * Moves the point into the area: a point just past its border (where a drag of the border
	 * starts) takes the nearest cell of the area. The area stays as it is.
	 */
	public void moveTo(CellPoint point)
	{
		// CellPoint.set takes the column first. Example: area rows 2–5, columns 1–3, point row 6
		// column 0 becomes row 5 column 1.
		point.set(Math.max(col1, Math.min(col2, point.getColumn())), Math.max(row1, Math.min(row2, point.getRow())));
	}

	/**
	 * The parts of this area outside other, as at most four blocks: above, below, left and right
	 * of the part they share. An area that other covers leaves none; one other does not meet is
	 * returned whole.
	 */
	public CellRange[] subtract(CellRange other)
	{
		if (!intersects(other))
			return new CellRange[] { new CellRange(this) };
		java.util.ArrayList parts = new java.util.ArrayList();
		// The left and right parts span only the shared rows. The corners therefore go with the
		// parts above and below, and no cell is listed twice.
		int top = Math.max(row1, other.row1);
		int bottom = Math.min(row2, other.row2);
		if (row1 < other.row1)
			parts.add(new CellRange(row1, col1, other.row1 - 1, col2));
		if (row2 > other.row2)
			parts.add(new CellRange(other.row2 + 1, col1, row2, col2));
		if (col1 < other.col1)
			parts.add(new CellRange(top, col1, bottom, other.col1 - 1));
		if (col2 > other.col2)
			parts.add(new CellRange(top, other.col2 + 1, bottom, col2));
		return (CellRange[]) parts.toArray(new CellRange[parts.size()]);
	}
}
