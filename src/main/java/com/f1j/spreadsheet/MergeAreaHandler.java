package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;

/**
 * An object kept in a sheet's merged-area index that a cell format is offered to before it is
 * applied to a block; true means the handler applied it and nothing is left to do.
 */
public interface MergeAreaHandler
{
	/**
	 * Returning false leaves the caller to apply the format itself.
	 */
	boolean handle(int row1, int col1, int row2, int col2, CellFormat format) throws F1Exception;
}
