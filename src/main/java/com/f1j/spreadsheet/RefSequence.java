package com.f1j.spreadsheet;

import java.util.ArrayList;

/**
 * A reference to several areas of one sheet (a union such as (A1:B2,D4)), kept in the order they
 * were given; an operand that holds one is reduced to one of its areas by valueAt.
 */
public class RefSequence
{
	public SheetImpl sheet;
	private final ArrayList areas = new ArrayList();

	public RefSequence(SheetImpl sheet)
	{
		this.sheet = sheet;
	}

	public void add(CellRange area)
	{
		areas.add(new CellRange(area));
	}

	public int count()
	{
		return areas.size();
	}

	/**
	 * Areas keep the order they were added in. index runs from 0 to count() - 1; any other index
	 * makes ArrayList.get throw.
	 */
	public CellRange valueAt(int index)
	{
		return (CellRange)areas.get(index);
	}
}
