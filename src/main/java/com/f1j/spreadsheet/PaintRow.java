package com.f1j.spreadsheet;

/**
 * The cells of one painted row, with the nearest cells with content just left of and right of
 * the painted columns (their text may spill into the painted part).
 */
public class PaintRow
{
	public CellPaintInfo[] cells;
	public CellPaintInfo before;
	/**
	 * -1 until a cell with content is found left of the painted columns; afterCol likewise on the
	 * right.
	 */
	public int beforeCol = -1;
	public CellPaintInfo after;
	public int afterCol = -1;

	public PaintRow(int columns)
	{
		cells = new CellPaintInfo[columns];
	}
}
