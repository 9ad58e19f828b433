package com.f1j.data.plugin;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.RowSource;

/**
 * A plug-in query that hands over its result as rows.
 */
public interface PlugInRowQuery extends PlugInQuery
{
	/**
	 * Describes the fields of the rows the row source hands over.
	 */
	public QueryMetaData getMetaData() throws F1PlugInException;

	public RowSource getRowSource() throws F1PlugInException;
}
