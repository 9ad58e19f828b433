/*
 * Adapts a SortingModelInfo.SortInfo into the SortInfoImpl form that SortingModelImpl keeps,
 * copying its key and sort type. The static helpers let that class test whether a key is skipped
 * or sorted descending.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

class SortingModelSortInfo extends SortingModel.SortInfoImpl {
	private SortingModelSortInfo(String key, ESortType sortType) {
		super(key, sortType);
	}

	SortingModelSortInfo(SortingModelInfo.SortInfo info) {
		super(info.getKey(), info.getSortType());
	}

	private final boolean isDescending2() {
        return getSortType().isDescending();
	}

	private final boolean isNoSort2() {
        return getSortType().isNoSort();
	}

	public Copyable clone(CopyInfo cInfo) {
		return new SortingModelSortInfo(getKey(), getSortType());
	}

	static boolean isNoSortKey(SortingModelSortInfo info){
		return info.isNoSort2();
	}

	static boolean isDescendingKey(SortingModelSortInfo info){
		return info.isDescending2();
	}
}
