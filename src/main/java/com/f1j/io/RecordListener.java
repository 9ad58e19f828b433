package com.f1j.io;

import com.quavivan.util.F1Exception;

/**
 * Receives records while a stream is read and finishes its work when the stream is done.
 */
public interface RecordListener
{
	/**
	 * Runs when the stream is done; a failure comes out as F1Exception.
	 */
	public void complete() throws F1Exception;
}
