package com.f1j.data.query;

import com.quavivan.util.F1Exception;

/**
 * Receives query results as a DOM.
 */
public interface DomListener extends DataListener {
	/**
	 * Given the source whose document is ready; may refuse with F1Exception.
	 */
	void domReady(DomSource source) throws F1Exception;
}
