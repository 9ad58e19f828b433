package com.quavivan.drawing;

import com.quavivan.util.Array;
import com.quavivan.util.Group;
import com.quavivan.util.Guid;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The fill textures and patterns known in a group, found by position or by uid, so that fills
 * that name the same picture share one record.
 */
public class StyleStore extends Array {
	/**
	 * Weak keys let a store go once its group is no longer referenced. Every access locks on this
	 * map.
	 */
	private static final Map stores = new WeakHashMap();

	public StyleStore() {
		super(StyleRecord.class);
	}

	/**
	 * The store of the group, made on first use.
	 */
	public static StyleStore forGroup(Group group) {
		synchronized (stores) {
			StyleStore store = (StyleStore) stores.get(group);
			if (store == null) {
				store = new StyleStore();
				stores.put(group, store);
			}
			return store;
		}
	}

	public StyleRecord getAt(int index) {
		// Negative or too-large indexes give null rather than an exception.
		return index >= 0 && index < getSize() ? (StyleRecord) get(index) : null;
	}

	public StyleRecord find(Guid guid) {
		for (int i = 0; i < getSize(); i++) {
			StyleRecord r = (StyleRecord) get(i);
			// Records without a guid never match. When several records share a guid, the first in
			// the store wins.
			if (r.guid != null && r.guid.isSameAs(guid))
				return r;
		}
		return null;
	}

	public int add(StyleRecord record) {
		// The index becomes the size before adding, replacing whatever the record held.
		record.index = getSize();
		return super.add(record);
	}
}
