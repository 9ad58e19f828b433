/*
 * Holds one text value of a pivot item and hands it out as text, as a cell string and as a size.
 * Two orderings use it: compare works against any kind of item, while compareItems works only
 * against another text item, with the caller's sort direction and case rule.
 */
package com.f1j.ss.pivot;

import com.quavivan.util.CellValue;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Element2;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

/**
 * A text item value of the pivot item views. Texts sort after numbers and the int items, and
 * compare without regard to case.
 */
public class PivotStringItem extends PivotItemBase {
	private final String value;

	public PivotStringItem(String value) {
		this.value = value;
	}

	public Element2 newInstance(CopyInfo copyInfo) {
		return new PivotStringItem(value);
	}

	protected Object getValue() {
		return value;
	}

	public TextBuffer getText() {
		return new TextBuffer(value);
	}

	public int compare(Copyable other) {
		if(other instanceof PivotStringItem) {
			return value.compareToIgnoreCase(((PivotStringItem) other).value);
		}

		// Any other kind of item makes this one compare greater, so a text comes last whatever the
		// other value.
		return 1;
	}

	protected TextBuffer toText(Group group) {
		return new TextBuffer(value);
	}

	protected void writeTo(CellValue cell) {
		cell.setString(value);
	}

	protected int getByteSize() {
		// Two bytes per character, so "abc" counts as 6.
		return 2 * value.length();
	}

	protected int compareItems(Group group, PivotItemBase other, boolean ascending, boolean ignoreCase) {
		// The cast needs other to be a text item; any other kind throws ClassCastException.
		String text = ((PivotStringItem) other).value;
		int c = ignoreCase ? value.compareToIgnoreCase(text) : value.compareTo(text);
		// Descending negates the result: "a" against "b" is negative ascending and positive
		// descending.
		return ascending ? c : -c;
	}
}
