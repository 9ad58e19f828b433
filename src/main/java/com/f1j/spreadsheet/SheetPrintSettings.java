package com.f1j.spreadsheet;

/**
 * The page breaks of a sheet: rows before which and columns before which a new page starts.
 */
public class SheetPrintSettings
{
	public final SortedIntList rowBreaks = new SortedIntList(null);
	public final SortedIntList colBreaks = new SortedIntList(null);

	public SortedIntList getRowBreaks()
	{
		return rowBreaks;
	}

	public SortedIntList getColBreaks()
	{
		return colBreaks;
	}

	public void copyFrom(SheetPrintSettings other)
	{
		rowBreaks.clear();
		colBreaks.clear();
		int[] r = other.rowBreaks.toArray();
		for (int i = 0; i < r.length; i++)
			rowBreaks.add(r[i]);
		int[] c = other.colBreaks.toArray();
		for (int i = 0; i < c.length; i++)
			colBreaks.add(c[i]);
	}
}
