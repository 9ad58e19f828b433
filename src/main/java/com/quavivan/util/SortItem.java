package com.quavivan.util;

/**
 * An item to sort by its value, with the index it came from.
 */
public class SortItem {
	public double value;
	public int index;

	public SortItem() {
	}

	/**
	 * The index is kept so an item can be traced back to its slot after sorting by value.
	 */
	public SortItem(double value, int index) {
		this.value = value;
		this.index = index;
	}
}
