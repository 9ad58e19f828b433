/*
 * Wraps a RandomAccessFile as a DataStream; every call goes straight to the file, so position,
 * length and contents are the file's own.
 */
package com.f1j.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A DataStream on a file; the mode is that of RandomAccessFile ("r", "rw").
 */
public class FileStream extends DataStream
{
	private final RandomAccessFile file;

	public FileStream(File path, String mode) throws IOException
	{
		file = new RandomAccessFile(path, mode);
	}

	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int total = 0;
		// Keeps reading until length bytes or the end of the file; a result below length means end
		// of file, and 0 when already there, as InputSource asks.
		while (total < length)
		{
			int n = file.read(buffer, offset+total, length-total);
			if (n <= 0)
				break;
			total += n;
		}
		return total;
	}

	public void write(byte[] buffer, int offset, int length) throws IOException
	{
		file.write(buffer, offset, length);
	}

	public void flush()
	{
	}

	public long getPosition() throws IOException
	{
		return file.getFilePointer();
	}

	public void seek(long position) throws IOException
	{
		file.seek(position);
	}

	public long length() throws IOException
	{
		return file.length();
	}

	public void close() throws IOException
	{
		file.close();
	}
}
