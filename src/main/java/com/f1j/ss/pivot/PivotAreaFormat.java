/*
 * Gives PivotArea the factory and setter names the formats call: each factory builds an area for a
 * range and sets its kind through init or initAxis, and the setters forward to PivotArea's style
 * and offset setters.
 */
package com.f1j.ss.pivot;

/** A pivot area under the name the Classic/Compact2/Styled formats use; see PivotArea. */
public class PivotAreaFormat extends PivotArea {
	public PivotAreaFormat(PivotRange2 range) {
		super(range);
	}

	public static PivotAreaFormat create(PivotRange2 range, boolean offset, boolean outline, boolean collapsed) {
		return (PivotAreaFormat) new PivotAreaFormat(range).init(NORMAL, offset, outline, collapsed);
	}

	public static PivotAreaFormat createForTable(PivotRange2 range, boolean outline) {
		// A whole-table area has no offset and is not collapsed.
		return (PivotAreaFormat) new PivotAreaFormat(range).init(TABLE, false, outline, false);
	}

	public static PivotAreaFormat createSimple(PivotRange2 range, boolean outline) {
		return (PivotAreaFormat) new PivotAreaFormat(range).init(LABELS, false, outline, false);
	}

	public static PivotAreaFormat createForAxisLevel(PivotRange2 range, short axis, int fieldMask) {
		return (PivotAreaFormat) new PivotAreaFormat(range).initAxis(AXIS_LEVEL, axis, fieldMask);
	}

	public static PivotAreaFormat createForAxis(PivotRange2 range, short axis) {
		// An axis area takes every field level (mask -1) and is of the grand-total kind.
		return (PivotAreaFormat) new PivotAreaFormat(range).initAxis(GRAND_TOTAL, axis, -1);
	}

	public void setFormat(PivotFormat format) {
		setStyle(format);
	}

	public void setStartRow(int row) {
		setRowOffset(row);
	}

	public void setStartColumn(int column) {
		setColumnOffset(column);
	}
}
