package com.f1j.spreadsheet;

/**
 * A selection given by the index of one of the ranges of the selection (the range to make
 * active).
 */
public class IndexedSelection
{
	/**
	 * Not checked against the number of ranges in the selection.
	 */
	private final int index;

	public IndexedSelection(int index)
	{
		this.index = index;
	}

	public int getIndex()
	{
		return index;
	}
}
