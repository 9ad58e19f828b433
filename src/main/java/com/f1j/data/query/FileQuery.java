package com.f1j.data.query;

import com.f1j.data.handler.Handler;
import com.f1j.data.handler.Text;
import com.f1j.data.handler.XmlQueryHandler;
import com.f1j.data.source.File;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

import java.io.InputStream;

/**
 * The query of a file source: the file is read with the query's handler, as delimited or
 * positional text into rows, or as XML handed over as text.
 */
public class FileQuery extends DataQueryImpl
{
	/**
	 * How many rows a preview shows.
	 */
	public static final int PREVIEW_ROWS = 20;

	private MapperMetaData mapper;

	public FileQuery(String name, File source, BookImpl book) throws F1Exception
	{
		super(name, source, book);
	}

	protected FileQuery(String name, Source source, BookImpl book) throws F1Exception
	{
		super(name, source, book);
	}

	/**
	 * The data of the source; the caller closes it.
	 */
	protected InputStream openStream() throws Exception
	{
		return ((File) dataSource).openInputStream();
	}

	/**
	 * The fields as the user mapped them, or null.
	 */
	public MapperMetaData getMapper()
	{
		return mapper;
	}

	public void setMapper(MapperMetaData mapper)
	{
		this.mapper = mapper;
	}

	public QueryMetaData getMetaData(boolean fetch) throws Exception
	{
		// Fields the user mapped take the place of those read from the source.
		return mapper != null ? mapper : super.getMetaData(fetch);
	}

	/**
	 * Reads the rows of the text, at most maxRows of them (0 for all).
	 */
	private RowSource readRows(Text handler, int maxRows) throws Exception
	{
		InputStream in = openStream();
		if (in == null)
			ObjConst.throwError((short) 76);
		return handler.readRows(handler.getReader(in), maxRows);
	}

	protected QueryMetaData fetchMetaData() throws Exception
	{
		Handler handler = getDataHandler();
		// For text, the fields come from reading every row, with no limit.
		if (handler instanceof Text)
			return readRows((Text) handler, 0).getMetaData();
		if (handler instanceof XmlQueryHandler)
		{
			InputStream in = openStream();
			try
			{
				return ((XmlQueryHandler) handler).readMetaData(in);
			}
			finally
			{
				// Closed even when reading the fields fails; openStream may give null.
				if (in != null)
					in.close();
			}
		}
		// Any other handler, or none, gives no fields here.
		return null;
	}

	/**
	 * The first rows of the file as the handler reads them now, for a preview.
	 */
	public QueryRow2[] getPreviewData() throws Exception
	{
		Handler handler = getDataHandler();
		// Only text can be previewed; any other handler gives an empty array, never null.
		if (!(handler instanceof Text))
			return new QueryRow2[0];
		RowSource rows = readRows((Text) handler, PREVIEW_ROWS);
		java.util.ArrayList result = new java.util.ArrayList();
		// At most PREVIEW_ROWS rows, since readRows was given that limit.
		while (rows.next())
			result.add(rows.buildRow());
		rows.close();
		return (QueryRow2[]) result.toArray(new QueryRow2[result.size()]);
	}

	protected void runQuery() throws Exception
	{
		Handler handler = getDataHandler();
		if (handler instanceof Text)
		{
			RowSource rows = readRows((Text) handler, 0);
			// The fields are set from the same read that supplies the rows, before the rows are
			// delivered.
			setMetaData(rows.getMetaData());
			deliver(rows);
		}
		else if (handler != null)
		{
			InputStream in = openStream();
			if (in == null)
				ObjConst.throwError((short) 76);
			// Any other handler is handed the opened stream to read as text.
			deliver(handler.getTextSource(in, true));
		}
		else
			ObjConst.throwError((short) 2);
	}

	public void init(DataQuery from, CopyInfo info) throws F1Exception
	{
		super.init(from, info);
		// The mapper is shared with the query copied from, not duplicated.
		mapper = ((FileQuery) from).mapper;
	}

	public void reset()
	{
		super.reset();
		// Dropping the mapping makes getMetaData read the fields from the source again.
		mapper = null;
	}
}
