package com.f1j.ss.pivot;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.IndexObj;

import java.util.ArrayList;

/**
 * The entry of a field in the item table of a formula: the field (its index is the entry's new
 * index) and its item value at each level.
 */
public class PivotItemRef extends IndexObj {
	private final ArrayList items = new ArrayList();

	public Element2 newInstance(CopyInfo info) {
		return new PivotItemRef();
	}

	/**
	 * Takes the source's new index and its item values in level order; the item objects are
	 * shared, not copied.
	 */
	protected void copyFrom(Copyable source, CopyInfo info) {
		PivotItemRef src = (PivotItemRef) source;
		setNewIndex(src.getNewIndex());
		items.clear();
		items.addAll(src.items);
	}

	/** A copy under the copy options. */
	public Copyable copy(CopyInfo info) {
		return clone(info);
	}

	public void addItem(PivotItemBase item) {
		items.add(item);
	}

	public int getItemCount() {
		return items.size();
	}

	/** The item value at a level, null past the last level. */
	public PivotItemBase getItemAt(int level) {
		// A negative level also gives null instead of throwing.
		return level >= 0 && level < items.size() ? (PivotItemBase) items.get(level) : null;
	}
}
