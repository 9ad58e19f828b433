package com.f1j.spreadsheet;

/**
 * How a cell selection takes a new area: APPEND adds it as one more area. Modes are compared by
 * identity.
 */
public final class SelectionMode
{
	public static final SelectionMode APPEND = new SelectionMode();

	/**
	 * The constructor is private, so APPEND is the only instance and == compares modes.
	 */
	private SelectionMode()
	{
	}
}
