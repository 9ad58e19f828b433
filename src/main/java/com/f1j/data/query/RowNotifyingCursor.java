package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

/**
 * This class wraps a query and fires events to listeners during a fetch.
 */
public class RowNotifyingCursor extends Obj implements RowNotifyingCursorApi {
	/**
	 * Events are sourced from this wrapper, not from the wrapped cursor.
	 */
	private final RowListenerSupport rowListeners = new RowListenerSupport(this);
	private QueryCursor source;
	/**
	 * When true, the next end of rows or listener failure sends a close event once.
	 */
	private boolean pendingReset;

	/**
	 * Takes a query cursor source and creates a RowNotifyingCursor that fires events
	 * on listener when next() is called. 
	 */
	public RowNotifyingCursor(QueryCursor source) {
		setSource(source);
	}

	public void setSource(QueryCursor source) {
		// Null is replaced by an empty cursor so later calls need no null checks.
		this.source = source == null ? new EmptyQueryCursor(null) : source;
		pendingReset = true;
	}

	public Copyable clone(CopyInfo ci) {
		RowNotifyingCursor clone = new RowNotifyingCursor(source);
		clone.copy(this, ci);
		return clone;
	}

	/**
	 * Only the source is shared; listeners are not copied, and a close event is owed again.
	 */
	public void copy(Copyable o, CopyInfo ci) {
		RowNotifyingCursor other = (RowNotifyingCursor)o;
		source = other.source;
		pendingReset = true;
	}

	/**
	 * Adds a listener
	 */
	public void addRowListener(RowListener l) {
		rowListeners.addListener(l);
	}

	/**
	 * Removes a listener
	 */
	public void removeRowListener(RowListener l) {
		rowListeners.removeListener(l);
	}

	/**
	 * Consumes rows until next() returns false.
	 */
	public void drain() throws F1Exception {
		while (next()) {}
	}

	/**
	 * Calls close on the Query cursor.
	 */
	public void close() throws F1Exception {
		source.close();
	}

	/**
	 * Clears the flag after firing, so close goes out once per source.
	 */
	private void flushIfDirty() throws F1Exception {
		if (pendingReset) {
			rowListeners.fireClose();
			pendingReset = false;
		}
	}
	public boolean next() throws F1Exception {
		boolean next = fetchNext();
		if (next) {
			try {
				rowListeners.fireRow(buildRow());
			} catch (Throwable t) {
				// Any failure while closing is dropped so the listener's original exception is the
				// one thrown.
				try {
					flushIfDirty();
				} catch (Throwable t2) {
					// preserve the original exception
				}
				F1Exception.throwF1Exception(t);
			}
		} else {
			// On the end of rows, listeners get close once; later calls at the end fire nothing.
			flushIfDirty();
		}
		return next;
	}

	protected boolean fetchNext() throws F1Exception {
		return source.next();
	}

	public QueryMetaData getMetaData() {
		return source.getMetaData();
	}

	/**
	 * The current row of the source cursor.
	 */
	public QueryRow2 buildRow() {
		return source.buildRow();
	}

	public QueryValue2 getValueAt(int column) throws F1Exception {
		return source.getValueAt(column);
	}
}
