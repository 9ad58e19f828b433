/*
 * Acts as a cursor over zero rows: next always returns false, buildRow returns null and getValueAt
 * returns QueryValue.getNull() for any column, while getMetaData returns whatever metadata the
 * constructor received, null included.
 */
package com.f1j.data.query;

import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

/**
 * A query cursor without rows that returns the given metadata.
 */
public class EmptyQueryCursor extends Obj implements QueryCursor {
	private final QueryMetaData metaData;

	public EmptyQueryCursor(QueryMetaData metaData) {
		this.metaData = metaData;
	}

	public void close() {}

	public boolean next() throws F1Exception {
		return false;
	}

	public QueryMetaData getMetaData() {
		return metaData;
	}

	public QueryRow2 buildRow() {
		return null;
	}

	public QueryValue2 getValueAt(int column) throws F1Exception {
		return QueryValue.getNull();
	}
}
