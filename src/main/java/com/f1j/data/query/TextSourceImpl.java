package com.f1j.data.query;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Query text read from a stream (UTF-8). Once getChars has taken in the text, the source is
 * reusable: each getReader reads the text again from its start.
 */
public class TextSourceImpl implements TextSource
{
	private InputStream stream;
	private final boolean closeStream;
	private char[] chars;

	public TextSourceImpl(InputStream stream, boolean closeStream)
	{
		this.stream = stream;
		this.closeStream = closeStream;
	}

	public Reader getReader()
	{
		// A reader straight over the stream keeps nothing. The source stays not reusable, and a
		// later getChars reads only what is left.
		if (chars != null || stream == null)
			return new CharArrayReader(getChars());
		return new InputStreamReader(stream, StandardCharsets.UTF_8);
	}

	/**
	 * The whole text; the stream is read to its end the first time.
	 */
	public char[] getChars()
	{
		if (chars == null)
		{
			// With no stream, the text is empty and the source becomes reusable.
			if (stream == null)
				return chars = new char[0];
			try
			{
				chars = new String(stream.readAllBytes(), StandardCharsets.UTF_8).toCharArray();
			}
			catch (IOException e)
			{
				// getChars declares no checked exception, so the failure goes out unchecked with
				// its message only.
				throw new IllegalStateException(e.getMessage());
			}
			finally
			{
				// The stream is dropped whether reading succeeds or fails. After a failure the
				// next call gives empty text.
				close();
			}
		}
		return chars;
	}

	public boolean isReusable()
	{
		// True only once the whole text has been taken in.
		return chars != null;
	}

	public void close()
	{
		if (stream != null && closeStream)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
			}
		}
		// The stream is forgotten even when closing it is left to the caller.
		stream = null;
	}
}
