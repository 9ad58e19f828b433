package com.f1j.data.query;

import com.quavivan.util.F1Exception;

/**
 * Reads the rows of a query result one at a time.
 */
public interface QueryCursor {
	/**
	 * Moves to the next row; false once the rows are used up.
	 */
	boolean next() throws F1Exception;

	void close() throws F1Exception;

	QueryMetaData getMetaData();

	QueryValue2 getValueAt(int column) throws F1Exception;

	/**
	 * The current row, or null before the first and after the last.
	 */
	QueryRow2 buildRow();
}
