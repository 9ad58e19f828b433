package com.f1j.chart;

import com.quavivan.paint.CellValue;

import java.util.Vector;

/**
 * The label cells of the points of a series, one per point: a cell refers to where the label's
 * value comes from (its row is the point, its column the series).
 */
public class LabelValues
{
	private Vector cells = new Vector();

	/** The cell at index; cells up to it are made empty when they do not exist yet. */
	public CellValue getCell(int index)
	{
		while (cells.size() <= index)
		{
			CellValue cell = new CellValue();
			// Each new cell takes its own index as its row, so cell i refers to point i.
			cell.update(0, cells.size(), 0, false);
			cells.addElement(cell);
		}
		return (CellValue) cells.elementAt(index);
	}

	public int getSize()
	{
		return cells.size();
	}

	/** Drops the cells past size. */
	void setSize(int size)
	{
		// Never grows the list. getCell adds cells when they are asked for.
		if (cells.size() > size)
			cells.setSize(size);
	}
}
