package com.f1j.data.query;

import com.f1j.data.DataRange;
import com.f1j.data.adapter.AdapterStub;
import com.f1j.data.handler.Handler;
import com.f1j.data.plugin.PlugInRangeEditor;
import com.f1j.data.source.Source;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;

/**
 * A query of a data source: it is refreshed to bring its rows, read with its data handler,
 * into the data ranges it fills.
 */
public interface DataQuery extends com.quavivan.util.Element2
{
	public String getName();

	public void setName(String name) throws F1Exception;

	public Source getDataSource();

	public Group getGroup();

	/**
	 * Takes the settings of the other query.
	 */
	public void init(DataQuery from, CopyInfo info) throws F1Exception;

	public Handler getDataHandler();

	/**
	 * 0 stands for the query's own rows; any other value is a handler type.
	 */
	public int getDataHandlerType();

	public void setDataHandlerType(int type) throws F1Exception;

	/**
	 * Null when the option is not set.
	 */
	public String getIntermediateXmlOption(String name);

	/**
	 * A null value removes the option.
	 */
	public void setIntermediateXmlOption(String name, String value);

	/**
	 * The ranges the query fills.
	 */
	public DataRange[] getDataRanges();

	/**
	 * The editor a plug-in gives for one of the ranges, or null.
	 */
	public PlugInRangeEditor getRangeEditor(DataRange range) throws F1Exception;

	/**
	 * The fields of the query's result; with fetch, the query is run to learn them when they
	 * are not known yet.
	 */
	public QueryMetaData getMetaData(boolean fetch) throws Exception;

	/**
	 * The kind of result the query hands to its ranges: rows, text or a document.
	 */
	public QueryCacheType getResultType();

	/**
	 * The query's place in the refresh order; it is copied and saved with the query.
	 */
	public int getRefreshIndex();

	public boolean isCacheEnabled();

	public void clearCache();

	public void refresh(AdapterStub adapter) throws Exception;

	/**
	 * Unlike refresh(AdapterStub), a failure goes to the listener instead of being thrown.
	 */
	public void refresh(QueryListener listener) throws Exception;

	/**
	 * Lets go of what the query holds (connections, cached rows).
	 */
	public void release();
}
