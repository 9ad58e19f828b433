package com.f1j.data;

import com.f1j.data.adapter.AdapterStub;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.Book;
import com.quavivan.util.F1Exception;

/**
 * The data sources of a book, by name. The source types are those of Source.
 */
public interface DataSourceCollection
{
	/**
	 * A new source of the type under the name; the name must be new and not blank.
	 */
	public Source factory(String name, int type) throws F1Exception;

	/**
	 * A new source of a data plug-in (type 7).
	 */
	public Source factory(String name, int type, DataPlugIn plugIn) throws F1Exception;

	/**
	 * A copy of the source under a new name.
	 */
	public Source factory(Source source) throws F1Exception;

	public Source find(String name);

	/**
	 * The source whose query fills the data range, or null.
	 */
	public Source find(DataRange range);

	public Source getDataSource(String name);

	public Source[] get();

	public String[] getNames();

	public int getSize();

	public void delete(Source source);

	public Book getBook();

	public AdapterStub getAdapter();

	/**
	 * Declared to throw any Exception, so callers must handle checked failures of every kind.
	 */
	public void refresh() throws Exception;

	/**
	 * Same as refresh(), for one source.
	 */
	public void refresh(Source source) throws Exception;

	public void refreshParameters();

	public void releaseConnections();

	public void setCaching(boolean caching);

	public void initCaching();

	public void initialize() throws F1Exception;

	public boolean isParameterRequired(String name);

	public boolean isParameterUsed(String name);

	public void addPlugInSourceType(DataPlugIn plugIn);

	public DataPlugIn[] getPlugInSourceTypes();

	public boolean isNameValid(String name);

	public String generateName();
}
