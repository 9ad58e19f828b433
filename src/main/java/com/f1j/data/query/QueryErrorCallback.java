/*
 * Handles a failure reported as an error, a warning or a fatal condition.
 */
package com.f1j.data.query;

public interface QueryErrorCallback {
	public void handleError(Throwable t) throws Exception;
	public void handleWarning(Throwable t) throws Exception;
	public void handleFatal(Throwable t) throws Exception;
}
