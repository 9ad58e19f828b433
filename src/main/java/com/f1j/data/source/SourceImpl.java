package com.f1j.data.source;

import com.f1j.data.DataQueryCollection;
import com.f1j.data.DataQueryCollectionImpl;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.handler.DelimitedText;
import com.f1j.data.handler.Handler;
import com.f1j.data.handler.PositionalText;
import com.f1j.data.handler.TextQueryHandler;
import com.f1j.data.handler.XmlQueryHandler;
import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.IndexObj;
import com.quavivan.util.ObjConst;

import java.util.Properties;

/**
 * What every data source has: its name and book, its queries, the handler its queries read data
 * with, its place in the refresh order, and the options of the intermediate XML.
 */
public abstract class SourceImpl extends IndexObj implements Source
{
	protected BookImpl book;
	protected DataQueryCollectionImpl dataQueries;
	private String name;
	private int refreshIndex;
	private boolean removeBeforeSave;
	private int dataHandlerType;
	private Handler dataHandler;
	/**
	 * Options by name; a null value removes an option rather than storing it.
	 */
	private Properties xmlOptions = new Properties();

	protected SourceImpl(String name, BookImpl book)
	{
		this.name = name;
		this.book = book;
		this.dataQueries = new DataQueryCollectionImpl(this, book);
	}

	public abstract short getType();

	/**
	 * True for a source that reads a file (type 2).
	 */
	public boolean isFileSource()
	{
		return getType() == 2;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Renames the source; the new name must be valid and not taken by another source of the book.
	 */
	public void setName(String newName) throws F1Exception
	{
		// Renaming to the name the source already has returns early, so the name is not checked
		// against the book and the book is not marked changed.
		if (newName != null && newName.equals(name))
			return;
		book.getDataSourceCollectionImpl().validateName(newName);
		name = newName;
		markModified();
	}

	public BookImpl getBook()
	{
		return book;
	}

	public Group getGroup()
	{
		return book.getGroup();
	}

	public DataQueryCollection getDataQueryCollection()
	{
		return dataQueries;
	}

	/**
	 * The first query of the source; with create, a new one named after the source is made when
	 * there is none.
	 */
	public DataQuery getFirstDataQuery(boolean create)
	{
		// get() may give null or an empty array; both count as having no query.
		DataQuery[] queries = dataQueries.get();
		if (queries != null && queries.length > 0)
			return queries[0];
		if (!create)
			return null;
		try
		{
			// The new query takes the source's name.
			return dataQueries.factory(name);
		}
		catch (F1Exception e)
		{
			// the source's name is not blank and no other query holds it
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * True when one of the source's queries fills the range.
	 */
	public boolean isListening(DataRangeImpl range)
	{
		return dataQueries.find(range) != null;
	}

	public int getRefreshIndex()
	{
		return refreshIndex;
	}

	public void setRefreshIndex(int index)
	{
		refreshIndex = index;
	}

	public boolean isEnableSourceRemovalBeforeSave()
	{
		return removeBeforeSave;
	}

	public void setEnableSourceRemovalBeforeSave(boolean enable)
	{
		removeBeforeSave = enable;
	}

	public void setIntermediateXmlOption(String option, String value)
	{
		if (value == null)
			xmlOptions.remove(option);
		else
			xmlOptions.setProperty(option, value);
	}

	public String getIntermediateXmlOption(String option)
	{
		return xmlOptions.getProperty(option);
	}

	public int getDataHandlerType()
	{
		return dataHandlerType;
	}

	/**
	 * Sets the type of handler the source's queries read with (see Handler).
	 */
	public void setDataHandler(int type) throws F1Exception
	{
		// A type that is not valid is refused before any field changes.
		if (!Handler.isValidType(type))
			ObjConst.throwError((short) 2);
		if (type != dataHandlerType)
		{
			dataHandlerType = type;
			// A new type drops the old handler, and getDataHandler makes one of the new type on
			// its next call. Setting the same type again keeps the handler with its settings and
			// leaves the book unmarked.
			dataHandler = null;
			markModified();
		}
	}

	/**
	 * The handler of the set type, made on first use; null when no type is set.
	 */
	public Handler getDataHandler()
	{
		// When createHandler has no handler for the type, this stays null and creation is tried
		// again on every call.
		if (dataHandler == null)
			dataHandler = createHandler(dataHandlerType, getGroup(), book);
		return dataHandler;
	}

	/**
	 * Types 1, 2, 4 and 5 have handlers; any other type gives null.
	 */
	public static Handler createHandler(int type, Group group, BookImpl book)
	{
		switch (type)
		{
		case 1:
			return new TextQueryHandler(group);
		case 2:
			return new DelimitedText(group);
		case 4:
			return new PositionalText(group);
		case 5:
			return new XmlQueryHandler(group, book);
		default:
			return null;
		}
	}

	/**
	 * Makes the handler of a source read from a file, so its settings can be applied.
	 */
	public void initializeSource()
	{
		// The result is not used; the call only makes sure the handler exists.
		getDataHandler();
	}

	public void refresh() throws Exception
	{
		dataQueries.refresh();
	}

	public void refreshParameters()
	{
		dataQueries.refreshParameters();
	}

	/**
	 * Lets go of a connection the source holds; sources without one hold nothing.
	 */
	public void releaseConnection()
	{
	}

	/**
	 * True when the source has a name.
	 */
	public boolean isValid() throws Exception
	{
		// A name made only of blanks counts as no name.
		return name != null && name.trim().length() > 0;
	}

	/**
	 * Back to the settings of a new source; the name and queries stay.
	 */
	protected void reset()
	{
		// The handler type and its handler are kept.
		refreshIndex = 0;
		removeBeforeSave = false;
		xmlOptions = new Properties();
		markModified();
	}

	/**
	 * Takes the settings of the other source (not its name or queries).
	 */
	public void init(Source from)
	{
		// from must be a SourceImpl, or the cast throws ClassCastException.
		SourceImpl other = (SourceImpl) from;
		refreshIndex = other.refreshIndex;
		removeBeforeSave = other.removeBeforeSave;
		dataHandlerType = other.dataHandlerType;
		// The handler is not shared; this source makes its own handler of the copied type on first
		// use.
		dataHandler = null;
		// The options are cloned, so a later change on either source does not reach the other.
		xmlOptions = (Properties) other.xmlOptions.clone();
	}

	public void copy(Copyable from, CopyInfo info)
	{
		super.copy(from, info);
		SourceImpl other = (SourceImpl) from;
		// The settings are taken before the queries are copied.
		init(other);
		// the copied queries are made under this source (DataQueryImpl.newInstance)
		((BookCopyOptions) info).setTargetSource(this);
		dataQueries.copy(other.dataQueries, info);
	}

	/**
	 * 0 when the other source has the same type, name and settings, else 1.
	 */
	public int compare(Copyable to, CopyInfo info)
	{
		int result = super.compare(to, info);
		if (result == 0)
		{
			SourceImpl other = (SourceImpl) to;
			// Neither the handlers nor the queries are compared, so two sources with the same
			// handler type but different handler settings still compare equal.
			result = (getType() == other.getType() && ObjConst.equal(name, other.name) && refreshIndex == other.refreshIndex
					&& removeBeforeSave == other.removeBeforeSave && dataHandlerType == other.dataHandlerType
					&& xmlOptions.equals(other.xmlOptions)) ? 0 : 1;
		}
		return result;
	}

	/**
	 * Marks the book changed.
	 */
	protected void markModified()
	{
		// The book's lock is held while marking, and the finally releases it even when setModified
		// throws.
		book.getLock();
		try
		{
			book.setModified(true);
		}
		finally
		{
			book.releaseLock();
		}
	}
}
