package com.f1j.data.query;

/**
 * One parameter of a database query: its index or name, SQL type, value and direction.
 */
public interface DatabaseQueryParameter {
	int getIndex();

	String getName();

	int getType();

	String getValue();

	boolean isInputParameter();

	boolean isOutputParameter();

	void convertToNamed();
}
