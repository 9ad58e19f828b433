/*
 * Links a form control to a block of cells through a CellReference and keeps the values evaluate
 * last read from them. Cells are read from the reference's own sheet, or the holder's sheet when
 * the reference has none. setReference and reset both drop the kept values, so getValue returns
 * null until evaluate runs again. setValue writes only to the top-left cell of the reference.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.CellValue;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;

/**
 * A link from a form control to cells: the input range whose values the control lists, or the
 * cell that receives the control's current value. evaluate reads the values of the range.
 */
public class LinkedRange implements LinkedSource
{
	private final ISheet holder;
	private CellReference reference;
	/**
	 * Never null: an empty array stands for no link or nothing read yet.
	 */
	private CellValue[] values = new CellValue[0];

	public LinkedRange(ISheet holder)
	{
		this.holder = holder;
	}

	public void copy(LinkedRange source, CopyInfo info)
	{
		reference = source.reference;
		// The reference object is shared, while the array is cloned; the CellValue objects inside
		// it are the same ones.
		values = source.values.clone();
	}

	private Sheet getSheet()
	{
		Sheet sheet = reference == null ? null : reference.getSheet();
		return sheet != null ? sheet : holder.getSheet();
	}

	public CellReference getReference()
	{
		return reference;
	}

	public void setReference(CellReference reference)
	{
		this.reference = reference;
		values = new CellValue[0];
	}

	public boolean isActive()
	{
		return reference != null;
	}

	/** Drops the link and the values read through it. */
	public void reset()
	{
		reference = null;
		values = new CellValue[0];
	}

	public int getRow()
	{
		// -1 marks a range with no link.
		return reference == null ? -1 : reference.getRow1();
	}

	public int getCol()
	{
		return reference == null ? -1 : reference.getCol1();
	}

	/**
	 * Reads the cells of the range, row by row; an empty cell gives an empty value.
	 */
	public void evaluate() throws F1Exception
	{
		if (reference == null)
		{
			values = new CellValue[0];
			return;
		}
		Sheet sheet = getSheet();
		int rows = reference.getRowCount();
		int cols = reference.getColCount();
		// One slot per cell. Rows 2 to 4 by columns 1 to 2 give 6 values, in the order (2,1),
		// (2,2), (3,1) and so on.
		CellValue[] read = new CellValue[rows * cols];
		int n = 0;
		for (int row = reference.getRow1(); row <= reference.getRow2(); row++)
			for (int col = reference.getCol1(); col <= reference.getCol2(); col++)
			{
				CellRecord cell = sheet.getCell(row, col);
				// Empty cells still take a slot, so value indexes line up with positions in the
				// block.
				CellValue v = new CellValue();
				if (cell != null)
					v.copyFrom(cell);
				read[n++] = v;
			}
		// Assigned only after the whole block is read, so a throw partway through leaves the
		// previous values in place.
		values = read;
	}

	public int getValueCount()
	{
		return values.length;
	}

	public CellValue getValue(int index)
	{
		return index >= 0 && index < values.length ? values[index] : null;
	}

	/** Writes the number into the linked cell. */
	public void setValue(double value) throws F1Exception
	{
		if (reference == null)
			return;
		getSheet().setNumber(reference.getRow1(), reference.getCol1(), value);
	}
}
