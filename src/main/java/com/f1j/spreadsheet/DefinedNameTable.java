package com.f1j.spreadsheet;

import com.quavivan.util.IndexOwner;

/**
 * The defined names of a book (CellData entries), referred to by index from formulas.
 */
public class DefinedNameTable extends IndexOwner
{
	public DefinedNameTable(int capacity)
	{
		// Entries are CellData, and a formula's index into this table picks its name; capacity is
		// only the starting size.
		super(CellData.class, capacity);
	}
}
