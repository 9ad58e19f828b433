package com.f1j.data.query;

import com.f1j.data.source.InputStream;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.F1Exception;

import java.io.FilterInputStream;

/**
 * The query of a stream source: the stream the program gave is read as a file query reads its
 * file. The stream stays the program's: reading it does not close it.
 */
public class InputStreamQuery extends FileQuery
{
	public InputStreamQuery(String name, InputStream source, BookImpl book) throws F1Exception
	{
		super(name, (com.f1j.data.source.Source) source, book);
	}

	protected java.io.InputStream openStream() throws Exception
	{
		// A null stream passes through as null, and the caller reports the error.
		java.io.InputStream stream = ((InputStream) dataSource).getInputStream();
		// Close does nothing, so readers may close what openStream gives without closing the
		// program's stream.
		return stream == null ? null : new FilterInputStream(stream)
		{
			public void close()
			{
			}
		};
	}

	/**
	 * The stream is read once, by the run, which learns the fields from it.
	 */
	protected QueryMetaData fetchMetaData()
	{
		return null;
	}
}
