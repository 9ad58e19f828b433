package com.f1j.data.query;

/**
 * An element of a query that has an index and a name.
 */
public interface QueryElement {
	/**
	 * Returns the index of this element.
	 */
	int getIndex();
	/**
	 * Returns the name of this element.
	 */
	String getName();
}
