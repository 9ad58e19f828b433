package com.f1j.data.query;

import com.quavivan.util.F1Exception;

/**
 * A text source that several listeners can read and that is closed by finish.
 */
public interface ReusableTextSourceApi extends TextSource {

	void addTextListener(TextListener2 l);

	/**
	 * Finishes reading from this source.
	 */
	void finish() throws F1Exception;

}
