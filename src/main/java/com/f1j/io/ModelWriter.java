package com.f1j.io;

/**
 * Writes a model into the output it was made for.
 */
public interface ModelWriter
{
	/**
	 * Writes the model; false when something could not be written as it is.
	 */
	public boolean write() throws Exception;

	/**
	 * Finishes the output and lets go of what was held for it.
	 */
	public void close() throws Exception;
}
