package com.f1j.spreadsheet;

import com.quavivan.util.FormatBase;

/**
 * A side of a cell border as a format property; index() is its slot in the border tables (both
 * diagonals share one slot).
 */
public class BorderSide extends FormatBase.EProperty
{
	private final int slot;

	/**
	 * Package-private, so code outside the package uses the BorderFormat constants.
	 */
	BorderSide(int slot)
	{
		this.slot = slot;
	}

	public int index()
	{
		return slot;
	}
}
