package com.quavivan.util;

/**
 * An element of an IndexOwner. Its new index is the state used while the owner is compacted or
 * mapped: -3 unset, -1 unused, -2 used, from 0 up the index it gets.
 */
public interface Indexed extends Element2 {
	/**
	 * IndexOwner calls this with itself and the slot on add and set.
	 */
	void setIndex(IndexOwner owner, int index);

	int getNewIndex();

	void setNewIndex(int index);

	/**
	 * The used and unused marks are distinct from any index of 0 or more.
	 */
	boolean isNewIndexUsed();

	boolean isNewIndexUnused();

	void setNewIndexToUnused();

	void setNewIndexToUsed();

	void clearNewIndex();
}
