package com.f1j.data.query;

import com.quavivan.util.F1Exception;

/**
 * A query cursor that also informs row listeners while it is read.
 */
public interface RowNotifyingCursorApi extends QueryCursor {

	/**
	 * Adds a listener
	 */
	void addRowListener(RowListener l);
	/**
	 * Removes a listener
	 */
	void removeRowListener(RowListener l);
	/**
	 * Consumes rows until next() returns false.
	 */
	void drain() throws F1Exception;
}
