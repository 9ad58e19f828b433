package com.f1j.io;

import java.io.IOException;

/**
 * Byte output that writers hold while they work: enterLevel and exitLevel count the holders, and
 * a seekable output lets a writer go back and patch bytes it wrote before.
 */
public abstract class SeekableOutput
{
	public abstract void write(byte[] buffer, int offset, int length) throws IOException;

	public abstract void flush() throws IOException;

	public abstract boolean isSeekable();

	public abstract long getPosition() throws IOException;

	public abstract void seek(long position) throws IOException;

	/**
	 * A writer takes hold of the output; returns the number of holders.
	 */
	public abstract int enterLevel();

	/**
	 * A writer lets go of the output; returns the number of holders left.
	 */
	public abstract int exitLevel();

	/**
	 * Only the low eight bits are written; for example, 0x1FF writes 0xFF.
	 */
	public void write(int value) throws IOException
	{
		byte[] one = { (byte) value };
		write(one, 0, 1);
	}

	/**
	 * Does nothing by default. Holding is counted apart from closing, through enterLevel and
	 * exitLevel.
	 */
	public void close() throws IOException
	{
	}
}
