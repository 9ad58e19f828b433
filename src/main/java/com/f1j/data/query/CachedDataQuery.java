package com.f1j.data.query;

import com.f1j.data.adapter.AdapterStub;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.F1Exception;

/**
 * A query that has its cache from the start: its subclasses set the result into the cache
 * (cache.load) once the refresh is finished, and set the caching of the cache directly.
 */
public abstract class CachedDataQuery extends AbstractDataQuery
{
	public CachedDataQuery(String name, Source source, BookImpl book) throws F1Exception
	{
		super(name, source, book);
		// The cache exists from construction, so subclasses can set its caching and load results
		// into it before any refresh.
		getCache();
	}

	/**
	 * The cache is brought to the kind of result the query now hands over before it runs.
	 */
	public void refresh(AdapterStub adapter) throws Exception
	{
		getCache();
		super.refresh(adapter);
	}
}
