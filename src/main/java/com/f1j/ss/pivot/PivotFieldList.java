package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * The fields placed in one list of a pivot table (the row fields, the column fields or the
 * fields that have data summaries), in order.
 */
public class PivotFieldList {
	/**
	 * Only add puts elements in, so the cast in get always holds; duplicates are kept, and remove
	 * drops the first equal one.
	 */
	private final ArrayList fields = new ArrayList();

	public void setCapacity(int count) {
		// Reserves room only; size stays unchanged.
		fields.ensureCapacity(count);
	}

	public void add(PivotCell field) {
		fields.add(field);
	}

	public void remove(PivotCell field) {
		fields.remove(field);
	}

	public int size() {
		return fields.size();
	}

	public PivotCell get(int index) {
		return (PivotCell) fields.get(index);
	}

	public int indexOf(PivotCell field) {
		return fields.indexOf(field);
	}

	public void clear() {
		fields.clear();
	}
}
