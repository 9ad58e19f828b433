package com.f1j.io;

import java.io.IOException;

/**
 * A container of named streams (a compound file).
 */
public abstract class Storage
{
	/**
	 * Creates a new, empty stream under the name; mode gives the access flags.
	 */
	public abstract DataStream createStream(String name, int mode) throws IOException;

	/**
	 * The stream of that name (names compare without case), or null when there is none.
	 */
	public abstract DataStream openStream(String name) throws IOException;

	/**
	 * Finishes the storage; a storage being written is written out now.
	 */
	public abstract void close() throws IOException;
}
