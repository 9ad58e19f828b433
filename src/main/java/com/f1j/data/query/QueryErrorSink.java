/*
 * Accepts a throwable along with an Action and a QueryErrorCallback.
 */
package com.f1j.data.query;

import com.quavivan.util.Action;

public interface QueryErrorSink {
	public void onError(Throwable t, Action action, QueryErrorCallback callback);
}
