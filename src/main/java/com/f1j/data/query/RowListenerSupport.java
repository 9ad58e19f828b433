/*
 * Holds the RowListeners of one QueryCursor and fires two reusable events at them: a row event,
 * whose row is set just before each firing, and a close event.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ListenerNotifier;
import com.quavivan.util.Obj;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Registers RowListeners and fires RowEvents to them.
 */
public class RowListenerSupport extends Obj {
	private QueryCursor source;
	private final RowEvent rowEvent;
	private final RowEvent closeEvent;
	private final ListenerNotifier listeners = new ListenerNotifier() {
		protected void notifyListener(EventListener listenerObj, EventObject event) throws F1Exception {
			((RowEvent)event).dispatch((RowListener)listenerObj);
		}
	};

	public RowListenerSupport(QueryCursor source) {
		this.source = source;
		rowEvent = new RowEvent(source) {
			protected void dispatch(RowListener listener) throws F1Exception {
				listener.onRow(getRow());
			}
		};
		closeEvent = new RowEvent(source) {
			protected void dispatch(RowListener listener) throws F1Exception {
				listener.onClose();
			}
		};
	}

	public Copyable clone(CopyInfo ci) {
		RowListenerSupport clone = new RowListenerSupport(source);
		clone.copy(this, ci);
		return clone;
	}

	/**
	 * Takes the listeners through ListenerNotifier.copyFrom and points at the other instance's
	 * source. The two events stay bound to the source given to this instance's constructor.
	 */
	public void copy(Copyable o, CopyInfo ci) {
		RowListenerSupport other = (RowListenerSupport)o;
		this.listeners.copyFrom(other.listeners, ci);
		this.source = other.source;
	}

	public void addListener(RowListener l) {
		listeners.addListener(l);
	}

	public void removeListener(RowListener l) {
		listeners.removeListener(l);
	}

	/**
	 * Stores the row on the shared event first, because dispatch reads it back through getRow as
	 * each listener is notified.
	 */
	public void fireRow(QueryRow2 row) throws F1Exception {
		rowEvent.setRow(row);
		listeners.fireEvent(rowEvent);
	}

	public void fireClose() throws F1Exception {
		listeners.fireEvent(closeEvent);
	}
}
