package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;
import com.quavivan.util.IndexObj;

/**
 * One occupied cell of a sheet met by a CellIterator: its position and record, through which its
 * formula is read and put back (undo of a copy restores the saved formula this way).
 */
public class CellEntry extends IndexObj
{
	public final SheetImpl sheet;
	public final int row;
	public final int col;
	public CellRecord cell;

	public CellEntry(SheetImpl sheet, int row, int col, CellRecord cell)
	{
		this.sheet = sheet;
		this.row = row;
		this.col = col;
		this.cell = cell;
	}

	public CellPoint2 getFormula()
	{
		return cell.getFormula();
	}

	/** Puts the formula back into the cell; the cell is made anew by the engine. */
	public void setFormula(CellPoint2 formula)
	{
		try
		{
			sheet.setFormula(row, col, (FormulaHandle)formula);
		}
		catch (F1Exception e)
		{
			// The checked exception becomes an unchecked one; only its text is kept, not the
			// cause.
			throw new IllegalStateException(e.toString());
		}
		// Read again: setting the formula puts a new record in the cell, so the old one would be
		// stale.
		cell = sheet.getCell(row, col);
	}
}
