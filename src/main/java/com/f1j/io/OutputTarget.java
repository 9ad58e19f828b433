package com.f1j.io;

/**
 * The end a whole book is written to (a file, a stream, memory). It counts the writers holding
 * it; closing stays with its owner.
 */
public abstract class OutputTarget extends SeekableOutput
{
	/**
	 * Starts at 0. Reaching 0 again closes nothing, because closing stays with the owner.
	 */
	private int level;

	public int enterLevel()
	{
		return ++level;
	}

	public int exitLevel()
	{
		return --level;
	}
}
