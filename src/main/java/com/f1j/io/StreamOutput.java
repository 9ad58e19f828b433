package com.f1j.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputTarget on a caller's OutputStream. It cannot seek, and close flushes but leaves the
 * stream open for its owner.
 */
public class StreamOutput extends OutputTarget
{
	private final OutputStream out;
	/**
	 * Counts the bytes written through this object since it was made.
	 */
	private long position;

	public StreamOutput(OutputStream out)
	{
		this.out = out;
	}

	public void write(byte[] buffer, int offset, int length) throws IOException
	{
		out.write(buffer, offset, length);
		position += length;
	}

	public void flush() throws IOException
	{
		out.flush();
	}

	public boolean isSeekable()
	{
		return false;
	}

	public long getPosition()
	{
		return position;
	}

	/**
	 * Only the current position is accepted; anything else throws IOException.
	 */
	public void seek(long newPosition) throws IOException
	{
		if (newPosition != position)
			throw new IOException();
	}

	/**
	 * Flushes but does not close the caller's stream.
	 */
	public void close() throws IOException
	{
		out.flush();
	}
}
