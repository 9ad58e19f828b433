package com.f1j.io;

import java.io.IOException;

/**
 * An output target that can be positioned anywhere up to its length.
 */
public abstract class RandomAccessOutput extends OutputTarget
{
	/**
	 * The current length in bytes; seek may go up to it, and writing past it extends it.
	 */
	public abstract long length() throws IOException;
}
