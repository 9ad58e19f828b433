package com.f1j.io;

import java.io.IOException;

/**
 * A random-access stream that is read and written: a file, a memory buffer, or a stream inside
 * a compound file.
 */
public abstract class DataStream extends RandomAccessOutput implements InputSource
{
	public boolean isSeekable()
	{
		return true;
	}

	/**
	 * Reads exactly length bytes or throws EOFException.
	 */
	public void readFully(byte[] buffer, int offset, int length) throws IOException
	{
		// One call is enough because read returns fewer bytes only at the end of the input.
		if (read(buffer, offset, length) != length)
			throw new java.io.EOFException();
	}
}
