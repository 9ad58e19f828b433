/*
 * Event from a QueryCursor that can carry a row, which is set before firing and read back when
 * dispatch calls the listener.
 */
package com.f1j.data.query;

import com.quavivan.util.F1Exception;

import java.util.EventObject;

/**
 * Defines the callback for Row events
 */
abstract class RowEvent extends EventObject {
	private QueryRow2 row;
	
	RowEvent(QueryCursor source) {
		super(source);
	}

	public void setRow(QueryRow2 row) {
		this.row = row;
	}

	public QueryRow2 getRow() {
		return row;
	}

	protected abstract void dispatch(RowListener listener) throws F1Exception;
}
