package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.quavivan.util.F1Exception;

/**
 * The queries of a data source, by name.
 */
public interface DataQueryCollection
{
	/**
	 * A new query of the source under the name; the name must be new and not blank.
	 */
	public DataQuery factory(String name) throws F1Exception;

	/**
	 * rebindQueries calls this with the old query's name after the book's sources were copied
	 * over. A null result there detaches the range.
	 */
	public DataQuery find(String name);

	/**
	 * The query that fills the data range, or null.
	 */
	public DataQuery find(DataRange range);

	public DataQuery[] get();

	public String[] getNames();

	public boolean isEmpty();

	public void delete(DataQuery query);

	public void delete(String name);

	public void clear();

	/**
	 * Refreshes every query, in the order of their refresh indexes.
	 */
	public void refresh() throws Exception;

	public void refresh(String name) throws Exception;

	public void refresh(DataQuery query) throws Exception;

	public void refreshParameters();

	public boolean isParameterRequired(String name);

	public boolean isParameterUsed(String name);

	public void setCaching(boolean caching);

	public void initCaching();

	/**
	 * A name no query of the source has yet.
	 */
	public String generateName();

	public Source getDataSource();
}
