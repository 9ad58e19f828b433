package com.f1j.spreadsheet;

/**
 * The sheet a form control's model reads and writes its linked cells on, with the control's own
 * protection flag.
 */
public class ISheet
{
	private final Sheet sheet;
	/**
	 * Starts false; code outside this class sets it.
	 */
	public boolean protectedFlag;

	public ISheet(Sheet sheet)
	{
		this.sheet = sheet;
	}

	public Sheet getSheet()
	{
		return sheet;
	}
}
