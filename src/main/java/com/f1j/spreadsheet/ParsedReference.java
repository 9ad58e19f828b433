package com.f1j.spreadsheet;

/**
 * A reference read from text (a formula that is a single reference): the sheet and the block it
 * names.
 */
public class ParsedReference extends RangeRef
{
	/**
	 * Starts with sheet and sheet2 null, as RangeRef's no-argument constructor leaves them.
	 */
	public ParsedReference()
	{
	}
}
