package com.f1j.data.query;

import com.quavivan.util.Group;

/**
 * A value that a query value can be compared with.
 */
public interface QueryOperand {
	boolean isNumeric();

	boolean isString();

	boolean isBoolean();

	boolean isDate();

	double getDouble();

	String getString();

	boolean asBoolean();

	/**
	 * Only the long reading takes a group.
	 */
	long getLong(Group group);
}
