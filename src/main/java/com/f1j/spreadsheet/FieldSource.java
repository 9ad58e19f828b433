package com.f1j.spreadsheet;

import com.quavivan.util.IndexObj;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.WeightedString;

/**
 * A source of the names a formula may use besides defined names: the fields, groupings or
 * virtual names of a data range. The formula engine keeps one shared copy of each source and asks
 * it for the token that stands for a name.
 */
public abstract class FieldSource extends IndexObj implements GroupingResolver
{
	/** The token that stands for key in formulas, or null when the source does not know it. */
	public abstract UnparsableToken lookup(WeightedString key);

	/** The token for the field named by the rest of the cursor's text, which is consumed; or null. */
	public UnparsableToken resolveField(int col, int row, ParseCursor cursor)
	{
		WeightedString key = new WeightedString(cursor);
		// Moves the cursor to its limit, so the parser finds no text left after the name.
		cursor.start = cursor.limit;
		return lookup(key);
	}

	public UnparsableToken resolveGrouping(int col, int row, ParseCursor cursor)
	{
		// By default a grouping is resolved just like a field.
		return resolveField(col, row, cursor);
	}

	/**
	 * The value the token (one this source gave out) has in the row being written; null when the
	 * source holds no values.
	 */
	public com.quavivan.util.CellValue getValue(UnparsableToken token)
	{
		// By default the source holds no values.
		return null;
	}

	/** The token for a virtual name, within grouping when one was given before it. */
	public UnparsableToken resolveVirtualName(int col, int row, UnparsableToken grouping, ParseCursor cursor)
	{
		// By default grouping and position are not used, and a virtual name is resolved as a
		// field.
		return resolveField(col, row, cursor);
	}
}
