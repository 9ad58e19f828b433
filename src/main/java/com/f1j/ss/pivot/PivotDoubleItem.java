/*
 * Holds one double as a pivot item value and hands it out as a boxed object, a number, text
 * formatted through the group, or a cell number.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.CellValue;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Element2;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

/**
 * A number item value of the pivot item views; the numeric collection reuses one instance,
 * setting its value for each item read.
 */
public class PivotDoubleItem extends PivotItemBase {
	private double value;

	public PivotDoubleItem(double value) {
		this.value = value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public Element2 newInstance(CopyInfo copyInfo) {
		return new PivotDoubleItem(value);
	}

	protected Object getValue() {
		return new Double(value);
	}

	protected double getNumeric() {
		return value;
	}

	/**
	 * A number item sorts before any item of another kind.
	 */
	public int compare(Copyable other) {
		if(other instanceof PivotDoubleItem) {
			return Double.compare(value, ((PivotDoubleItem) other).value);
		}

		return -1;
	}

	protected TextBuffer toText(Group group) {
		TextBuffer text = new TextBuffer();
		appendNumber(group, text, value);
		return text;
	}

	protected void writeTo(CellValue cell) {
		cell.setNumber(value);
	}

	/**
	 * Eight bytes, the size of a Java double.
	 */
	protected int getByteSize() {
		return 8;
	}

	/**
	 * The other item must also be a PivotDoubleItem or the cast fails; descending order negates
	 * the result.
	 */
	protected int compareItems(Group group, PivotItemBase other, boolean ascending, boolean unused) {
		int c = Double.compare(value, ((PivotDoubleItem) other).value);
		return ascending ? c : -c;
	}
}
