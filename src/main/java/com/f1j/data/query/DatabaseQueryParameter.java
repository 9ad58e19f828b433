package com.f1j.data.query;

/**
 * One parameter of a database query: its index or name, SQL type, value and direction.
 */
public interface DatabaseQueryParameter {
	/**
	 * Counts from 0, while JDBC placeholders count from 1.
	 */
	int getIndex();

	String getName();

	int getType();

	String getValue();

	boolean isInputParameter();

	boolean isOutputParameter();

	/**
	 * Keeps the parameter but refers to it by name from then on.
	 */
	void convertToNamed();

	/**
	 * True for a parameter of an ad hoc filter (flag 0x8 or 0x10).
	 */
	boolean isAdHocParameter();

	/**
	 * True when the ad hoc filter applies (flag 0x10 clear).
	 */
	boolean isAdHocTrue();

	/**
	 * True when the parameter has a value to bind.
	 */
	boolean hasValue();
}
