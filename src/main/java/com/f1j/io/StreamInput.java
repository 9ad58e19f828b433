package com.f1j.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputSource on a caller's InputStream. It cannot seek, and close leaves the stream open
 * for its owner.
 */
public class StreamInput implements InputSource
{
	private final InputStream in;
	/**
	 * Counts the bytes read through this object, not the stream's own position.
	 */
	private long position;

	public StreamInput(InputStream in)
	{
		this.in = in;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		// Loops until length bytes are read or the stream ends (-1), so a short count means the
		// end.
		int total = 0;
		while (total < length)
		{
			int n = in.read(buffer, offset+total, length-total);
			if (n < 0)
				break;
			total += n;
		}
		position += total;
		return total;
	}

	public boolean isSeekable()
	{
		return false;
	}

	/**
	 * Seeking is accepted only to the current position; anything else throws IOException.
	 */
	public void seek(long newPosition) throws IOException
	{
		if (newPosition != position)
			throw new IOException();
	}

	public long getPosition()
	{
		return position;
	}

	/**
	 * Leaves the stream open for the caller who owns it.
	 */
	public void close()
	{
	}
}
