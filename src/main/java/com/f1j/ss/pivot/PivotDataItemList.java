package com.f1j.ss.pivot;

import com.quavivan.util.TextBuffer;

import java.util.ArrayList;

/**
 * The data fields of a pivot table, in order, and the data pseudo-field that places them on an
 * axis.
 */
public class PivotDataItemList {
	private final PivotRange2 pivot;
	private final ArrayList entries = new ArrayList();
	private final SummaryPivotField dataField;

	public PivotDataItemList(PivotRange2 pivot, TextBuffer caption) {
		this.pivot = pivot;
		// The pseudo-field is made once per list and kept for the list's life.
		this.dataField = new SummaryPivotField(pivot, this, caption);
	}

	public void reserveFields(int count) {
		entries.ensureCapacity(count);
	}

	/** Adds the data field summarising field with a function, under a caption or null. */
	public SummaryField addDataItem(PivotCell field, short pivotRef, int function, TextBuffer caption) {
		SummaryField item = new SummaryField(pivot, field, pivotRef, function, caption);
		// Appended last, so the new field's index is the size before the call.
		entries.add(item);
		return item;
	}

	public void remove(SummaryField item) {
		// Removes the first equal entry. An absent item leaves the list as it was.
		entries.remove(item);
	}

	public int size() {
		return entries.size();
	}

	public SummaryField getEntry(int index) {
		return (SummaryField) entries.get(index);
	}

	public int indexOf(SummaryField item) {
		return entries.indexOf(item);
	}

	public SummaryField find(TextBuffer name) {
		for(int i = 0; i < entries.size(); i++) {
			// Case is ignored and the first match wins. name must not be null, and no match gives
			// null.
			if(getEntry(i).getLabel().toString().equalsIgnoreCase(name.toString())) {
				return getEntry(i);
			}
		}

		return null;
	}

	/** The data pseudo-field. */
	public SummaryPivotField getDataField() {
		return dataField;
	}
}
