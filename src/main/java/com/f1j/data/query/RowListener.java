package com.f1j.data.query;

import com.quavivan.util.F1Exception;

/**
 * Receives query results row by row.
 */
public interface RowListener extends DataListener {
	/**
	 * In RowCacheEntry, an onClose with no onRow before it means an empty result.
	 */
	void onRow(QueryRow2 row) throws F1Exception;

	void onClose() throws F1Exception;
}
