package com.f1j.data.handler;

import com.f1j.data.query.TextSource;
import com.f1j.data.query.TextSourceImpl;
import com.quavivan.util.Group;

import java.io.InputStream;

/**
 * Turns the data of a query's source into rows. The type says how: 1 rows handed over as they
 * are, 2 delimited text, 3 an XML document
 * (DOM source, no handler object), 4 text in fixed positions, 5 XML.
 */
public abstract class Handler
{
	protected final Group group;
	private short codePage;

	protected Handler(Group group)
	{
		this.group = group;
	}

	public abstract short getType();

	/**
	 * True for the types a handler exists for.
	 */
	public static boolean isValidType(int type)
	{
		// Accepts every type from 1 to 5, type 3 among them.
		return type >= 1 && type <= 5;
	}

	/**
	 * Code page of text data; 0 for the platform's.
	 */
	public void setCodePage(short codePage)
	{
		this.codePage = codePage;
	}

	public short getCodePage()
	{
		return codePage;
	}

	/**
	 * The text of the stream as the handler reads it; with closeStream the source closes the
	 * stream when it is done with it.
	 */
	public TextSource getTextSource(InputStream stream, boolean closeStream) throws Exception
	{
		// The code page is not passed on; the source gets the raw stream.
		return new TextSourceImpl(stream, closeStream);
	}
}
