package com.f1j.data.query;

import com.quavivan.util.F1Exception;

/**
 * Receives query results as text.
 */
public interface TextListener2 extends DataListener {
	/**
	 * source is the one whose text is ready.
	 */
	void textReady(TextSource source) throws F1Exception;
}
