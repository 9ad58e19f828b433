package com.quavivan.drawing;

import com.quavivan.util.Array;
import com.quavivan.util.Guid;

/**
 * The picture store of a drawing group; shapes refer to entries by position, counted from 1.
 */
public class PictureList extends Array {
	public PictureList() {
		super(PictureEntry.class);
	}

	/** A copy stays a PictureList (Array's copy is a plain Array). */
	public com.quavivan.util.Copyable clone(com.quavivan.util.CopyInfo info) {
		PictureList list = new PictureList();
		list.copy(this, info);
		return list;
	}

	/**
	 * The index here counts from 0, so a position stored by a shape (counted from 1) must be
	 * reduced by one first.
	 */
	public PictureEntry getEntry(int index) {
		return (PictureEntry) get(index);
	}

	public boolean hasEntries() {
		return getSize() > 0;
	}

	/**
	 * Position of the entry with the given uid, or -1.
	 */
	public int find(Guid uid) {
		// Entries without a uid are skipped. When uids repeat, the first match wins.
		for (int i = 0; i < getSize(); i++) {
			Guid g = getEntry(i).getUid();
			if (g != null && g.isSameAs(uid))
				return i;
		}
		return -1;
	}
}
