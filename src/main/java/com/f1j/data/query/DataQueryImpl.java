package com.f1j.data.query;

import com.f1j.data.DataQueryCollectionImpl;
import com.f1j.data.DataRange;
import com.f1j.data.RefreshTask;
import com.f1j.data.adapter.AdapterStub;
import com.f1j.data.adapter.RangeWriter;
import com.f1j.data.adapter.RsmlWriter;
import com.f1j.data.adapter.XmlRangeAdapter;
import com.f1j.data.adapter.XsltDomAdapter;
import com.f1j.data.handler.Handler;
import com.f1j.data.handler.Text;
import com.f1j.data.plugin.PlugInRangeEditor;
import com.f1j.data.source.Source;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Action;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * What every query of a data source has: its name, source and book, the handler its data is read
 * with, its place in the refresh order, the options of the intermediate XML, the data ranges it
 * fills and the cache its result goes through. A refresh runs the query (runQuery) and hands the
 * result to the cache, which passes it on to the listeners of the ranges.
 */
public abstract class DataQueryImpl extends Obj implements DataQuery
{
	protected BookImpl book;
	protected Source dataSource;
	protected QueryCache cache;
	private String name;
	private int dataHandlerType;
	private Handler dataHandler;
	private int refreshIndex;
	private boolean cacheEnabled;
	private boolean cancelled;
	private boolean previewMode;
	private boolean changed;
	private Properties xmlOptions = new Properties();
	private final ArrayList ranges = new ArrayList();
	private final ArrayList rangeListeners = new ArrayList();
	private final QueryListenerSupport listeners = new QueryListenerSupport(this);
	private QueryMetaData metaData;
	// the result the running refresh fetched, not yet handed to the ranges
	private Object pending;

	/**
	 * A named query must have a name no other query of the source has (error 57); a query made
	 * for a copy has no name yet (null).
	 */
	protected DataQueryImpl(String name, Source source, BookImpl book) throws F1Exception
	{
		// Only a DataQueryCollectionImpl checks names. A null name (a query made for a copy) is
		// not checked.
		if (name != null && source != null && source.getDataQueryCollection() instanceof DataQueryCollectionImpl)
			((DataQueryCollectionImpl) source.getDataQueryCollection()).validateName(name);
		this.name = name;
		this.dataSource = source;
		this.book = book;
		// The source's handler type is taken only when this kind of query accepts it; otherwise
		// the type stays 0, the query's own rows.
		if (source != null && Handler.isValidType(source.getDataHandlerType()) && isDataHandlerTypeValid(source.getDataHandlerType()))
			dataHandlerType = source.getDataHandlerType();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String newName) throws F1Exception
	{
		// Keeping the same name returns before the duplicate check, so a query is never rejected
		// for clashing with itself. A null name is still checked.
		if (newName != null && newName.equals(name))
			return;
		if (dataSource != null && dataSource.getDataQueryCollection() instanceof DataQueryCollectionImpl)
			((DataQueryCollectionImpl) dataSource.getDataQueryCollection()).validateName(newName);
		name = newName;
		onChanged();
	}

	public BookImpl getBook()
	{
		return book;
	}

	public Source getDataSource()
	{
		return dataSource;
	}

	public Group getGroup()
	{
		return book.getGroup();
	}

	public void init(DataQuery from, CopyInfo info) throws F1Exception
	{
		DataQueryImpl other = (DataQueryImpl) from;
		if (isDataHandlerTypeValid(other.dataHandlerType))
			dataHandlerType = other.dataHandlerType;
		// Dropping the handler makes getDataHandler build one of the type just copied before the
		// code page is set on it.
		dataHandler = null;
		if (other.dataHandler != null)
			getDataHandler().setCodePage(other.dataHandler.getCodePage());
		// Text settings are copied only when both handlers are Text handlers.
		if (other.dataHandler instanceof Text && getDataHandler() instanceof Text)
			((Text) getDataHandler()).copySettings((Text) other.dataHandler);
		refreshIndex = other.refreshIndex;
		cacheEnabled = other.cacheEnabled;
		// A clone, so later option changes on one query do not show in the other.
		xmlOptions = (Properties) other.xmlOptions.clone();
		metaData = other.metaData;
		// The cache is dropped; the next getCache makes one for this query's result type and
		// registers its range listeners again.
		cache = null;
	}

	/**
	 * A query of this kind with no name yet, made for a copy under the copy's target book and
	 * source (this query's own within one book); copyFrom gives it the name and settings.
	 */
	public Element2 newInstance(CopyInfo info)
	{
		BookCopyOptions options = (BookCopyOptions) info;
		// Within one book the copy keeps this query's source and book. A cross-book copy takes the
		// target's.
		Object[] args = { null, options.isCrossBook() ? options.getTargetSource() : dataSource,
				options.isCrossBook() ? options.getTargetBook() : book };
		try
		{
			return (Element2) ObjConst.newInstance(getClass(), args);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(getClass().getName());
		}
	}

	public void copyFrom(Copyable source, CopyInfo info)
	{
		super.copyFrom(source, info);
		DataQueryImpl other = (DataQueryImpl) source;
		// The copy keeps a name it already has; one made by newInstance has none and takes the
		// other's.
		if (name == null)
			name = other.name;
		try
		{
			init(other, info);
		}
		catch (F1Exception e)
		{
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * 0 when the other query has the same name, handler and settings, else 1.
	 */
	public int compare(Copyable other, CopyInfo info)
	{
		int result = super.compare(other, info);
		if (result == 0)
		{
			DataQueryImpl q = (DataQueryImpl) other;
			// Known fields, ranges and cache state are not compared.
			result = (ObjConst.equal(name, q.name) && dataHandlerType == q.dataHandlerType && refreshIndex == q.refreshIndex
					&& cacheEnabled == q.cacheEnabled && xmlOptions.equals(q.xmlOptions)) ? 0 : 1;
		}
		return result;
	}

	// ---- handler ------------------------------------------------------------------------------

	/**
	 * The handler types this kind of query reads its data with; 0 is the query's own rows.
	 */
	protected boolean isDataHandlerTypeValid(int type)
	{
		return type == 0 || Handler.isValidType(type);
	}

	public Handler getDataHandler()
	{
		// the query's own rows (0) have the handler of rows handed over as they are
		if (dataHandler == null)
			dataHandler = SourceImpl.createHandler(dataHandlerType == 0 ? 1 : dataHandlerType, getGroup(), book);
		return dataHandler;
	}

	public int getDataHandlerType()
	{
		return dataHandlerType;
	}

	public void setDataHandlerType(int type) throws F1Exception
	{
		if (!isDataHandlerTypeValid(type))
			ObjConst.throwError((short) 2);
		if (type != dataHandlerType)
		{
			dataHandlerType = type;
			dataHandler = null;
			onChanged();
		}
	}

	public String getIntermediateXmlOption(String option)
	{
		return xmlOptions.getProperty(option);
	}

	public void setIntermediateXmlOption(String option, String value)
	{
		if (value == null)
			xmlOptions.remove(option);
		else
			xmlOptions.setProperty(option, value);
	}

	public int getRefreshIndex()
	{
		return refreshIndex;
	}

	public void setRefreshIndex(int index)
	{
		refreshIndex = index;
	}

	// ---- changes ------------------------------------------------------------------------------

	/**
	 * The query's definition changed: its known fields and cached rows no longer hold, and the
	 * book is marked modified.
	 */
	protected void onChanged()
	{
		changed = true;
		metaData = null;
		// The cache is emptied, not dropped, so its range listeners stay registered.
		clearCache();
		if (book != null)
		{
			// setModified is called only while the book's lock is held.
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

	/**
	 * Only the description changed; the result stays valid.
	 */
	protected void onDetailChanged()
	{
		if (book != null)
		{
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

	public boolean isChanged()
	{
		return changed;
	}

	/**
	 * Back to a query with no definition; its name and ranges stay.
	 */
	protected void reset()
	{
		refreshIndex = 0;
		xmlOptions = new Properties();
		onChanged();
	}

	/**
	 * True when the query has a name and its source is usable.
	 */
	public boolean isValid() throws Exception
	{
		// A source that is not a SourceImpl is taken as usable.
		return name != null && name.trim().length() > 0 && (!(dataSource instanceof SourceImpl) || ((SourceImpl) dataSource).isValid());
	}

	// ---- ranges -------------------------------------------------------------------------------

	public DataRange[] getDataRanges()
	{
		// A new array each call; changing it does not change the query's ranges.
		return (DataRange[]) ranges.toArray(new DataRange[ranges.size()]);
	}

	public boolean isListening(DataRange range)
	{
		return ranges.contains(range);
	}

	/**
	 * The range is filled by this query from now on: a listener of the kind the query's result
	 * takes (rows, text or a document) is made for it and registered with the cache.
	 */
	public void addDataRange(DataRange range) throws F1Exception
	{
		if (range == null || ranges.contains(range))
			return;
		ranges.add(range);
		DataListener listener = createRangeListener(range);
		// rangeListeners stays index-aligned with ranges, even for a null listener, so
		// removeDataRange and getCache find a range's listener by the range's index.
		rangeListeners.add(listener);
		// With no cache yet, getCache registers the listener when it makes one.
		if (cache != null && listener != null)
			cache.addListener(listener);
	}

	public void removeDataRange(DataRange range)
	{
		int i = ranges.indexOf(range);
		if (i < 0)
			return;
		ranges.remove(i);
		DataListener listener = (DataListener) rangeListeners.remove(i);
		if (cache != null && listener != null)
			cache.removeListener(listener);
	}

	private DataListener createRangeListener(DataRange range) throws F1Exception
	{
		if (range instanceof RowListener)
			return (RowListener) range; // a report range runs its own group engine over the rows
		QueryCacheType type = getResultType();
		// A source type other than 0 means the range has a style sheet.
		if (range.getXSLTDocument().getSourceType() != 0)
		{
			// the range's style sheet transforms the result (rows as RSML) before the range takes it
			XsltDomAdapter xslt = new XsltDomAdapter(range);
			xslt.addDomHandler(new XmlRangeAdapter(range).getDomHandler());
			if (!type.isH4())
				return type.isText() ? (DataListener) xslt.getTextHandler() : (DataListener) xslt.getDomHandler();
			// Row results are written as RSML into the style sheet's text input.
			RsmlWriter rsml = new RsmlWriter(getGroup());
			rsml.attach(xslt.getTextHandler());
			return rsml;
		}
		if (type.isH4())
			return new RangeWriter(range);
		XmlRangeAdapter adapter = new XmlRangeAdapter(range);
		return type.isText() ? (DataListener) adapter.getTextHandler() : (DataListener) adapter.getDomHandler();
	}

	public PlugInRangeEditor getRangeEditor(DataRange range) throws F1Exception
	{
		return createRangeEditor(range);
	}

	/**
	 * The editor a plug-in gives for the range; queries of other sources have none.
	 */
	public PlugInRangeEditor createRangeEditor(DataRange range) throws F1Exception
	{
		return null;
	}

	// ---- result -------------------------------------------------------------------------------

	/**
	 * The kind of result the query hands over: rows for the row handlers (1, 2, 4), text for the
	 * others.
	 */
	public QueryCacheType getResultType()
	{
		return QueryCacheType.fromFlags(getDataHandlerType());
	}

	/**
	 * The cache of the query's result, made again when the kind of result changed; the listeners
	 * of the ranges are registered with it, made anew for the kind of result.
	 */
	protected QueryCache getCache() throws F1Exception
	{
		QueryCacheType type = getResultType();
		// The cache is also rebuilt when the handler type changed its kind of result.
		if (cache == null || !cache.containsType(type))
		{
			cache = new QueryCache(getGroup(), type);
			cache.setEnabled(cacheEnabled);
			for (int i = 0; i < ranges.size(); i++)
			{
				DataListener listener = createRangeListener((DataRange) ranges.get(i));
				// Replaces the old listener at the range's index, keeping both lists aligned.
				rangeListeners.set(i, listener);
				if (listener != null)
					cache.addListener(listener);
			}
		}
		return cache;
	}

	public QueryMetaData getMetaData(boolean fetch) throws Exception
	{
		// Fetching happens only while nothing is known, so a null result is fetched again on the
		// next call.
		if (metaData == null && fetch)
			metaData = fetchMetaData();
		return metaData;
	}

	protected void setMetaData(QueryMetaData metaData)
	{
		this.metaData = metaData;
	}

	/**
	 * Learns the fields of the query's result; the base runs nothing and knows none.
	 */
	protected QueryMetaData fetchMetaData() throws Exception
	{
		return metaData;
	}

	public QueryMetaData getRawMetaDataDirect() throws Exception
	{
		return getMetaData(false);
	}

	public QueryMetaData[] getAllRawMetaDataDirect() throws Exception
	{
		return new QueryMetaData[] { getRawMetaDataDirect() };
	}

	public boolean isCacheEnabled()
	{
		return cacheEnabled;
	}

	public void setCaching(boolean enable)
	{
		cacheEnabled = enable;
		// An existing cache follows at once; a cache made later takes the flag in getCache.
		if (cache != null)
			cache.setEnabled(enable);
	}

	public void clearCache()
	{
		if (cache != null)
			cache.reset();
	}

	public void initCache()
	{
		clearCache();
	}

	public boolean isPreviewMode()
	{
		return previewMode;
	}

	public void setPreviewMode(boolean previewMode)
	{
		this.previewMode = previewMode;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Stops a running refresh before it hands its result on.
	 */
	public void cancel()
	{
		cancelled = true;
	}

	// ---- refresh ------------------------------------------------------------------------------

	public void addQueryListener(QueryListener listener)
	{
		listeners.addListener(listener);
	}

	public void removeQueryListener(QueryListener listener)
	{
		listeners.removeListener(listener);
	}

	/**
	 * Runs the query; a failure is thrown to the caller.
	 */
	public void refresh(AdapterStub adapter) throws Exception
	{
		performRefresh(false, new QueryListener()
		{
			public void onRefreshFinished(Throwable t) throws F1Exception
			{
				if (t != null)
					F1Exception.throwF1Exception(t);
			}
		});
	}

	/**
	 * Runs the query, telling the listener how it went. A query that loads its data once the
	 * refresh is finished (AbstractDataQuery) loads it before the listener hears of the end.
	 */
	public void refresh(final QueryListener listener) throws Exception
	{
		// Other queries pass the caller's listener straight through.
		if (!(this instanceof AbstractDataQuery))
		{
			performRefresh(true, listener);
			return;
		}
		// A null listener is replaced, so the forwarding calls below need no null check.
		final QueryListener to = listener == null ? new QueryListener() : listener;
		performRefresh(true, new QueryListener()
		{
			public void onPreRefresh() throws Exception
			{
				to.onPreRefresh();
			}

			public void onMetaData(Throwable failure) throws Exception
			{
				to.onMetaData(failure);
			}

			public void onNewData(Throwable failure) throws Exception
			{
				to.onNewData(failure);
			}

			public void onRefreshFinished(Throwable failure) throws Exception
			{
				Throwable end = failure;
				// finishRefresh runs only after a run without failure, and its own failure becomes
				// the one the listener is told of.
				if (end == null)
				{
					try
					{
						((AbstractDataQuery) DataQueryImpl.this).finishRefresh(null);
					}
					catch (Throwable t)
					{
						end = t;
					}
				}
				to.onRefreshFinished(end);
			}
		});
	}

	/**
	 * Runs the query and tells the listener how it went: before, once the fields are known
	 * (with the failure to learn them, which does not stop the run: the run learns them from its
	 * result), once the data is in and at the end, with the failure of the run if there was one.
	 * With refetch the fields are learnt again. With caching on, the rows the cache keeps are
	 * handed on instead. The query runs as a job of the book's query pool, whose waiter may cancel
	 * it; its result reaches the ranges, on this thread, when the pool's batch has ended (at once
	 * when no outer batch is running), and a failure a listener throws then is thrown by the batch.
	 */
	protected void performRefresh(boolean refetch, QueryListener listener) throws Exception
	{
		// Cleared so a cancel from an earlier refresh does not stop this one.
		cancelled = false;
		// Made first so every range has its listener registered before any data can arrive.
		getCache();
		final QueryListener to = listener == null ? new QueryListener() : listener;
		to.onPreRefresh();
		Throwable metaDataFailure = null;
		try
		{
			if (refetch)
				metaData = null;
			getMetaData(true);
		}
		catch (Throwable t)
		{
			metaDataFailure = t;
		}
		// A failure to learn the fields is reported, but the run still goes ahead.
		to.onMetaData(metaDataFailure);
		final Throwable[] failure = new Throwable[1];
		try
		{
			listeners.open(metaData);
			// When the cache can hand on its kept rows, the refresh ends here without running the
			// query.
			if (cache.reload())
			{
				to.onNewData(null);
				to.onRefreshFinished(null);
				return;
			}
		}
		catch (Throwable t)
		{
			// The failure is kept; the job is still submitted, skips runQuery and reports the
			// failure to the listener at the end.
			failure[0] = t;
		}
		final QueryExecutor pool = book.getQueryPool();
		pool.execute(new RefreshTask()
		{
			public void run()
			{
				pool.submit(new Action()
				{
					public void execute()
					{
						try
						{
							if (failure[0] == null && !cancelled)
								runQuery();
							// Cleared whenever the action does not throw, including when runQuery
							// was skipped.
							changed = false;
						}
						catch (Throwable t)
						{
							failure[0] = t;
						}
					}
				}, new QueryErrorCallback()
				{
					public void handleError(Throwable t)
					{
						try
						{
							// Loads the fetched result into the cache; a failure while loading
							// becomes the refresh's failure.
							handOn(true);
						}
						catch (Throwable t2)
						{
							failure[0] = t2;
						}
					}

					public void handleWarning(Throwable t)
					{
						// After cancel, deliver closes a result instead of keeping it.
						cancel();
					}

					public void handleFatal(Throwable t) throws Exception
					{
						// Whatever result is still pending is closed rather than loaded; then the
						// listener hears the refresh's failure, or null.
						handOn(false);
						to.onNewData(failure[0]);
						to.onRefreshFinished(failure[0]);
					}
				});
			}
		});
	}

	/**
	 * The result the run fetched goes to the cache (load), or is let go.
	 */
	private void handOn(boolean load) throws Exception
	{
		// pending is cleared first, so a result is handed on or closed only once.
		Object result = pending;
		pending = null;
		if (result instanceof QueryCursor && load)
			getCache().load((QueryCursor) result);
		else if (result instanceof QueryCursor)
			((QueryCursor) result).close();
		else if (result instanceof TextSource && load)
			getCache().load((TextSource) result);
		else if (result instanceof TextSource)
			((TextSource) result).close();
		else if (result instanceof DomSource && load)
			getCache().load((DomSource) result);
	}

	/**
	 * Reads the query's data and hands it to the cache; queries that load their data once the
	 * refresh is finished (AbstractDataQuery) do nothing here.
	 */
	protected void runQuery() throws Exception
	{
	}

	/**
	 * Keeps the rows for the ranges, which the refresh hands them to.
	 */
	protected void deliver(QueryCursor rows) throws Exception
	{
		// A result arriving after a cancel is closed at once rather than kept.
		if (!cancelled)
			pending = rows;
		else
			rows.close();
	}

	/**
	 * Keeps the text for the ranges.
	 */
	protected void deliver(TextSource text) throws Exception
	{
		if (!cancelled)
			pending = text;
		else
			text.close();
	}

	/**
	 * Keeps the document for the ranges.
	 */
	protected void deliver(DomSource dom) throws Exception
	{
		// A document arriving after a cancel is not kept.
		if (!cancelled)
			pending = dom;
	}

	public void release()
	{
		// Marks the query cancelled, so a running refresh keeps no further result.
		cancelled = true;
		if (dataSource instanceof SourceImpl)
			((SourceImpl) dataSource).releaseConnection();
	}

	// ---- parameters ---------------------------------------------------------------------------

	/**
	 * The query's parameters, or null when it takes none.
	 */
	public DatabaseQueryParamCollection getParameterCollection()
	{
		return null;
	}

	public void refreshParameters()
	{
		DatabaseQueryParamCollection parameters = getParameterCollection();
		// Only DatabaseQueryParameters can be reset.
		if (parameters instanceof DatabaseQueryParameters)
			((DatabaseQueryParameters) parameters).resetParameters();
	}

	public boolean isParameterUsed(String parameterName)
	{
		DatabaseQueryParamCollection parameters = getParameterCollection();
		return parameters != null && parameters.isParameterUsed(parameterName);
	}

	public boolean isParameterRequired(String parameterName)
	{
		DatabaseQueryParamCollection parameters = getParameterCollection();
		return parameters != null && parameters.isParameterRequired(parameterName);
	}

	// ---- file ---------------------------------------------------------------------------------

	/**
	 * Writes the settings every query has: name, handler type and code page (and a text handler's
	 * own settings), refresh index, caching and the intermediate XML options. read takes them back
	 * in this order.
	 */
	public void write(ModelOutput out) throws Exception
	{
		out.writeString(name);
		out.writeInt(dataHandlerType);
		// Code page 0 when no handler has been made yet.
		out.writeShort(dataHandler == null ? 0 : dataHandler.getCodePage());
		// Tells read whether a Text handler's own settings follow.
		out.writeByte((byte) (dataHandler instanceof Text ? 1 : 0));
		if (dataHandler instanceof Text)
			((Text) dataHandler).write(out);
		out.writeInt(refreshIndex);
		out.writeByte((byte) (cacheEnabled ? 1 : 0));
		// A count, then key and value pairs. read puts them into Properties, so their order does
		// not matter.
		out.writeCount(xmlOptions.size());
		for (Enumeration e = xmlOptions.propertyNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			out.writeString(key);
			out.writeString(xmlOptions.getProperty(key));
		}
	}

	protected void read(QueryMetaData[] md, BiffSheetReader in) throws Exception
	{
		name = in.readString();
		dataHandlerType = in.readInt();
		// Dropping the handler makes getDataHandler build one of the type just read before the
		// code page is set.
		dataHandler = null;
		short codePage = in.readShort();
		if (getDataHandler() != null)
			getDataHandler().setCodePage(codePage);
		if (in.readByte() != 0)
			((Text) getDataHandler()).read(in);
		refreshIndex = in.readInt();
		cacheEnabled = in.readByte() != 0;
		xmlOptions = new Properties();
		for (int n = in.readCount(); n-- > 0;)
		{
			String key = in.readString();
			xmlOptions.setProperty(key, in.readString());
		}
		// Only the first entry is taken; with null or none the known fields stay as they are.
		if (md != null && md.length > 0)
			metaData = md[0];
	}
}
