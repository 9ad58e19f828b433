package com.f1j.io;

import java.io.IOException;

/**
 * Makes an output that cannot seek seekable: the bytes are kept in memory and go to the wrapped
 * output when the last holder lets go. Created held once, by its creator.
 */
public class BufferedOutput extends SeekableOutput
{
	private final SeekableOutput out;
	private final MemoryStream buffer = new MemoryStream();
	/**
	 * The creator's hold; the bytes go out only when this count falls to 0.
	 */
	private int level = 1;

	public BufferedOutput(SeekableOutput out)
	{
		this.out = out;
		// The wrapped output stays held while this buffer is held; the last exitLevel lets it go.
		out.enterLevel();
	}

	public void write(byte[] bytes, int offset, int length)
	{
		buffer.write(bytes, offset, length);
	}

	/**
	 * Nothing goes out here; the bytes stay in memory until the last holder lets go.
	 */
	public void flush()
	{
	}

	public boolean isSeekable()
	{
		return true;
	}

	public long getPosition()
	{
		return buffer.getPosition();
	}

	public void seek(long position) throws IOException
	{
		buffer.seek(position);
	}

	public int enterLevel()
	{
		return ++level;
	}

	public int exitLevel()
	{
		if (--level == 0)
		{
			try
			{
				byte[] bytes = buffer.toByteArray();
				out.write(bytes, 0, bytes.length);
				out.flush();
			}
			catch (IOException e)
			{
				// exitLevel declares no checked exception, so a failed write comes out unchecked.
				throw new IllegalStateException(e.getMessage());
			}
			finally
			{
				// The wrapped output is let go even when the write or flush fails.
				out.exitLevel();
			}
		}
		return level;
	}
}
