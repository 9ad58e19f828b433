package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * The entries of the fields a formula's references name, by reference index.
 */
public class PivotItemTable {
	private final ArrayList refs = new ArrayList();

	public void add(PivotItemRef ref) {
		refs.add(ref);
	}

	public int size() {
		return refs.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
	 */
	public PivotItemRef getItemRef(int index) {
		return (PivotItemRef) refs.get(index);
	}
}
