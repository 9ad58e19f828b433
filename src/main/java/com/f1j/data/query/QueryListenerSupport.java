/*
 * Holds the QueryListeners of one DataQueryImpl and delivers query events to them through a
 * private ListenerNotifier subclass. Each kind of event is a single QueryEvent built once in the
 * constructor, and its dispatch calls the matching listener method, so the same object is fired
 * again on every occurrence. The before-open event carries no data of its own and reads the
 * metaData field when dispatched, which is why open assigns that field first.
 */
package com.f1j.data.query;

import com.quavivan.util.F1Exception;
import com.quavivan.util.ListenerNotifier;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;

/**
 * Registers QueryListeners and fires QueryEvents to them.
 */
public class QueryListenerSupport {
	private final DataQueryImpl query;
	private QueryMetaData metaData;
	private final QueryEvent beforeOpenEvent;
	private final QueryEvent openedEvent;
	private final QueryEvent closedEvent;
	private final QueryEvent fetchEvent;
	private final QueryEvent stateChangeEvent;
	private final QueryEvent errorEvent;
	private final QueryEvent finishedEvent;
	private final ListenerList listeners = new ListenerList();

	public QueryListenerSupport(final DataQueryImpl query) {
		this.query = query;
		// Reads metaData when dispatched, not when built, so listeners see the value most recently
		// passed to open.
		beforeOpenEvent = new QueryEvent(query) {

			protected void dispatch(QueryListener listener) throws F1Exception {
				listener.onBeforeOpen(metaData);
			}
		};
		openedEvent = new QueryEvent(query) {

			protected void dispatch(QueryListener listener) {
				listener.onOpened();
			}
		};
		closedEvent = new QueryEvent(query) {

			protected void dispatch(QueryListener listener) {
				listener.onClosed();
			}
		};
		fetchEvent = new QueryEvent(query) {

			protected void dispatch(QueryListener listener) {
				listener.onFetch();
			}
		};
		stateChangeEvent = new QueryEvent(query) {

			protected void dispatch(QueryListener listener) {
				listener.onStateChange();
			}
		};
		errorEvent = new QueryEvent(query) {

			protected void dispatch(QueryListener listener) {
				listener.onError();
			}
		};
		finishedEvent = new QueryEvent(query) {

			protected void dispatch(QueryListener listener) {
				listener.onFinished();
			}
		};
	}

	public void addListener(QueryListener listener) {
		listeners.addListener(listener);
	}

	public void removeListener(QueryListener listener) {
		listeners.removeListener(listener);
	}

	public Iterator iterator2() {
		return listeners.iterator();
	}
	public boolean hasListeners() {
		return listeners.getListenerCount() > 0;
	}

	/**
	 * The field must be set before firing, because swapping the two steps would hand listeners the
	 * previous call's metadata, or null on the first open.
	 */
	protected void open(QueryMetaData openInfo) throws F1Exception {
		this.metaData = openInfo;
		listeners.fireEvent(beforeOpenEvent);
	}

	protected void fireFetch() throws F1Exception {
		listeners.fireEvent(fetchEvent);
	}

	/**
	 * Casts each event to QueryEvent and each listener to QueryListener before dispatching, so any
	 * other type raises ClassCastException.
	 */
	private final class ListenerList extends ListenerNotifier {

		protected void notifyListener(EventListener listenerObj, EventObject event) throws F1Exception {
			((QueryEvent)event).dispatch((QueryListener)listenerObj);
		}
		protected Iterator iterator() {
			return super.iterator();
		}
		protected boolean containsListener(EventListener listener) {
			return super.containsListener(listener);
		}
		protected int getListenerCount() {
			return super.size();
		}
	}

	public boolean containsListener(QueryListener listener) {
		return listeners.containsListener(listener);
	}
}
