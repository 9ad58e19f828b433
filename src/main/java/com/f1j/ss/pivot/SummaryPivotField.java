package com.f1j.ss.pivot;

import com.quavivan.util.TextBuffer;

/**
 * The data pseudo-field of a pivot table: the level of an axis whose items are the data fields
 * (when there are several), placed on the rows or the columns.
 */
public class SummaryPivotField extends AbstractPivotField implements AreaEntry {
	/**
	 * Item i of this pseudo-field is items.getEntry(i), the i-th data field.
	 */
	private final PivotDataItemList items;

	public SummaryPivotField(PivotRange2 pivot, PivotDataItemList items, TextBuffer caption) {
		super(pivot, caption);
		this.items = items;
	}

	public boolean isDataEntry() {
		return true;
	}

	protected boolean isDataField2() {
		return true;
	}

	protected SummaryField getSummary2(int index) {
		return items.getEntry(index);
	}

	protected int getSummaryCount2() {
		return items.size();
	}

	/** The items of the data pseudo-field are the data fields. */
	protected int getItemCount2() {
		return items.size();
	}

	/**
	 * There is nothing to rebuild, because the items are read from the list on each call.
	 */
	void update() {
	}

	public void reset() {
		clearFlags();
	}

	/**
	 * The pseudo-field is valid only while it has at least one data field.
	 */
	boolean validate() {
		return items.size() > 0;
	}

	protected boolean isRowAllowed() {
		return true;
	}

	protected boolean isColumnAllowed() {
		return true;
	}

	/**
	 * It may sit on the rows or the columns, but never in the data area itself.
	 */
	protected boolean isDataAllowed() {
		return false;
	}

	protected boolean isDefaultAllowed() {
		return false;
	}
}
