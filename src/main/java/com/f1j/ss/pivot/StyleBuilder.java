/*
 * Renames PivotArea's construction and setters: each static factory constructs a StyleBuilder on
 * the range and runs init or initAxis with a fixed area kind, then casts the result back. Each
 * setter forwards its argument unchanged to one PivotArea setter with a different name, so the
 * parameter names follow the target setters, not the method names.
 */
package com.f1j.ss.pivot;

/** A pivot area under the name the Compact/Default formats use; see PivotArea. */
public class StyleBuilder extends PivotArea {
	public StyleBuilder(PivotRange2 range) {
		super(range);
	}

	/**
	 * All three flags pass through here; createForTable and createForCorner fix offset and
	 * collapsed to false and pass only outline.
	 */
	public static StyleBuilder createForArea(PivotRange2 range, boolean offset, boolean outline, boolean collapsed) {
		return (StyleBuilder) new StyleBuilder(range).init(NORMAL, offset, outline, collapsed);
	}

	public static StyleBuilder createForTable(PivotRange2 range, boolean outline) {
		return (StyleBuilder) new StyleBuilder(range).init(TABLE, false, outline, false);
	}

	public static StyleBuilder createForCorner(PivotRange2 range, boolean outline) {
		return (StyleBuilder) new StyleBuilder(range).init(LABELS, false, outline, false);
	}

	/**
	 * fieldMask picks the axis levels for AXIS_LEVEL, while createForAxis passes -1 with
	 * GRAND_TOTAL.
	 */
	public static StyleBuilder createForAxisItems(PivotRange2 range, short axis, int fieldMask) {
		return (StyleBuilder) new StyleBuilder(range).initAxis(AXIS_LEVEL, axis, fieldMask);
	}

	public static StyleBuilder createForAxis(PivotRange2 range, short axis) {
		return (StyleBuilder) new StyleBuilder(range).initAxis(GRAND_TOTAL, axis, -1);
	}

	public void setStyleSet(PivotFormat style) {
		setStyle(style);
	}

	public void setItemFilter(ItemFilter filter) {
		setFilter(filter);
	}

	/**
	 * This sets the row-axis flag, and setIncludeData sets the data-only flag.
	 */
	public void setIncludeLabels(boolean rows) {
		setRowAxis(rows);
	}

	public void setIncludeData(boolean dataOnly) {
		setDataOnly(dataOnly);
	}

	public void setIncludeTotals(boolean totals) {
		setTotals(totals);
	}

	public void setIncludeFieldHeaders(boolean headerArea) {
		setHeaderArea(headerArea);
	}

	/**
	 * The first row and column go to the offsets, and the last row and column to the end
	 * positions.
	 */
	public void setFirstRow(int row) {
		setRowOffset(row);
	}

	public void setFirstColumn(int column) {
		setColumnOffset(column);
	}

	public void setLastRow(int row) {
		setEndRow(row);
	}

	public void setLastColumn(int column) {
		setEndColumn(column);
	}
}
