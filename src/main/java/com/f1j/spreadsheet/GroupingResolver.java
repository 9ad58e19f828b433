package com.f1j.spreadsheet;

import com.quavivan.util.ParseCursor;

/**
 * Reads the name of a grouping of a data range (the part before '!' of Grouping!Name) that a
 * formula at col, row uses.
 */
public interface GroupingResolver
{
	/** The token for the grouping named by the text the cursor holds, or null; the text is consumed. */
	UnparsableToken resolveGrouping(int col, int row, ParseCursor cursor);
}
