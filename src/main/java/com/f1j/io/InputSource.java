package com.f1j.io;

import java.io.IOException;

/**
 * Byte input a book is read from.
 */
public interface InputSource
{
	/**
	 * Reads up to length bytes, fewer only at the end of the input; returns the count read, 0 at
	 * the end.
	 */
	public int read(byte[] buffer, int offset, int length) throws IOException;

	/**
	 * False when seek only accepts the current position, as with a caller's stream.
	 */
	public boolean isSeekable();

	public void seek(long position) throws IOException;

	public long getPosition() throws IOException;

	public void close() throws IOException;
}
