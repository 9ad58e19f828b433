package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * The items a page field shows, in order.
 */
public class PageItemList {
	private final ArrayList items = new ArrayList();

	public void add(PivotItemImpl item) {
		items.add(item);
	}

	public int size() {
		return items.size();
	}

	public PivotItemImpl get(int index) {
		// Only add puts entries in, so every entry is a PivotItemImpl.
		return (PivotItemImpl) items.get(index);
	}
}
