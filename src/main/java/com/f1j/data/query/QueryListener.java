package com.f1j.data.query;

/**
 * Told of what happens to a query: its refresh (begun, metadata and data arrived, finished,
 * with the failure if any) and its cursor (about to open, opened, rows fetched, state changed,
 * error, closed, finished). A listener overrides the calls it wants; the others do nothing.
 */
public class QueryListener implements java.util.EventListener
{
	/**
	 * The refresh calls and onBeforeOpen may throw. The other cursor calls cannot throw checked
	 * exceptions.
	 */
	public void onPreRefresh() throws Exception
	{
	}

	/**
	 * failure is the one the class describes, if any.
	 */
	public void onMetaData(Throwable failure) throws Exception
	{
	}

	public void onNewData(Throwable failure) throws Exception
	{
	}

	public void onRefreshFinished(Throwable failure) throws Exception
	{
	}

	/**
	 * The query is about to open with the metadata; throwing stops the open.
	 */
	public void onBeforeOpen(QueryMetaData metaData) throws com.quavivan.util.F1Exception
	{
	}

	public void onOpened()
	{
	}

	public void onFetch()
	{
	}

	public void onStateChange()
	{
	}

	public void onError()
	{
	}

	public void onClosed()
	{
	}

	public void onFinished()
	{
	}
}
