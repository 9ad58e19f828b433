package com.f1j.ss.pivot;

/**
 * The data fields of a pivot table as the aggregator goes through them, and whether working out
 * calculated items failed.
 */
public class DataFieldList {
	private final PivotDataItemList items;
	private boolean failed;

	public DataFieldList(PivotDataItemList items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public DataField get(int index) {
		// Builds a new wrapper on every call, so two calls give different objects for the same
		// field.
		return new DataField(items.getEntry(index));
	}

	/** The data field summarising the given field, -1 if none does. */
	public int indexOf(AbstractPivotField field) {
		for(int i = 0; i < items.size(); i++) {
			// Compares by identity; the first data field of the given field wins.
			if(items.getEntry(i).getSource() == field) {
				return i;
			}
		}

		return -1;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public boolean hasFailed() {
		return failed;
	}
}
