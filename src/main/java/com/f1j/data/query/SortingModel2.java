package com.f1j.data.query;

/**
 * A sorting model that describes its sort keys.
 */
public interface SortingModel2 {
	/**
	 * May be null; RowCacheEntry then leaves its rows unsorted.
	 */
	SortingModelInfo getInfo();

	boolean isSameModel(SortingModel2 sort);
}
