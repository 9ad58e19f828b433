package com.f1j.io;

import java.io.IOException;

/**
 * A DataStream held in memory. It can replay bytes already taken from another input and then
 * the rest of that input, and it can collect output for a target that cannot seek, which
 * receives the bytes when the stream is closed.
 */
public class MemoryStream extends DataStream
{
	private byte[] data;
	private int size;
	private int position;
	private OutputTarget target;

	public MemoryStream()
	{
		// Starts at 4096 bytes; write grows the array as needed.
		data = new byte[4096];
	}

	/**
	 * Reads (and writes) the given bytes.
	 */
	public MemoryStream(byte[] bytes)
	{
		data = bytes;
		size = bytes.length;
	}

	/**
	 * The first count bytes of head, then everything left in rest.
	 */
	public MemoryStream(byte[] head, int count, InputSource rest) throws IOException
	{
		// The replayed bytes and the rest are copied in, then position returns to 0, so reading
		// starts at the first byte of head.
		this();
		write(head, 0, count);
		byte[] chunk = new byte[8192];
		int n;
		while ((n = rest.read(chunk, 0, chunk.length)) > 0)
			write(chunk, 0, n);
		position = 0;
	}

	/**
	 * Collects output for target; close hands it over.
	 */
	public MemoryStream(OutputTarget target)
	{
		this();
		this.target = target;
	}

	public int read(byte[] buffer, int offset, int length)
	{
		// Reads stop at size, not at the end of the array; at or past size the result is 0.
		int count = Math.min(length, size-position);
		if (count <= 0)
			return 0;
		System.arraycopy(data, position, buffer, offset, count);
		position += count;
		return count;
	}

	public void write(byte[] buffer, int offset, int length)
	{
		int end = position+length;
		if (end > data.length)
		{
			// Grows to double size, or to exactly end when that is more. For example, writing 5000
			// bytes at 0 into 4096 gives 8192; writing 10000 gives 10000.
			byte[] grown = new byte[Math.max(end, data.length*2)];
			// Copying size bytes keeps everything, since seek keeps position at or below size.
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
		System.arraycopy(buffer, offset, data, position, length);
		position = end;
		if (end > size)
			size = end;
	}

	public void flush()
	{
	}

	public long getPosition()
	{
		return position;
	}

	public void seek(long newPosition) throws IOException
	{
		// Positions run from 0 to size inclusive, so a seek never leaves a gap before the next
		// write.
		if (newPosition < 0 || newPosition > size)
			throw new IOException();
		position = (int) newPosition;
	}

	public long length()
	{
		return size;
	}

	public byte[] toByteArray()
	{
		// A copy trimmed to size; later writes do not change it.
		byte[] bytes = new byte[size];
		System.arraycopy(data, 0, bytes, 0, size);
		return bytes;
	}

	public void close() throws IOException
	{
		// Only a stream made for a target hands its bytes over.
		if (target != null)
		{
			OutputTarget out = target;
			// Cleared first, so a second close hands nothing over again, even after a failed
			// write.
			target = null;
			out.write(data, 0, size);
			out.flush();
		}
	}
}
