package com.f1j.data.query;

import com.quavivan.util.F1Exception;

import java.util.EventObject;

/**
 * Defines the callback for Query events
 */
abstract class QueryEvent extends EventObject {
	/**
	 * The query becomes the event source returned by getSource().
	 */
	QueryEvent(DataQuery query) {
		super(query);
	}
	/**
	 * Calls the one listener method this event stands for.
	 */
	protected abstract void dispatch(QueryListener listener) throws F1Exception;
}
