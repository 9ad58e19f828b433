package com.quavivan.util;

import java.io.Serializable;

/**
 * Base of the objects that arrays hold: copyable, and comparable for equality (compare) and for
 * order under a comparator cell (compareWith).
 */
public class Obj extends ObjConst implements Element2, Serializable {

	/**
	 * 0 when the other object is equal to this one, non-zero otherwise. The base has no state,
	 * so objects of one class are equal.
	 */
	public int compare(Copyable other, CopyInfo info) {
		// The classes must match exactly. A null object or one of a subclass is unequal.
		return (other != null && other.getClass() == getClass()) ? 0 : 1;
	}

	public int compare(Copyable other) {
		return compare(other, null);
	}

	/**
	 * Orders this object against the other under the given comparator; without one this is
	 * compare.
	 */
	public int compareWith(Copyable other, GroupCell comparator) {
		// The comparator is not used here, so the order is only equal (0) or unequal (1).
		return compare(other);
	}
}
