/*
 * A package-private class with a private constructor, so instances come only from its six static
 * factories. Four of them call PivotFieldArea's init with NORMAL, COLUMN, ROW or HIDDEN, and two
 * call initAxis with AXIS_LEVEL or GRAND_TOTAL; each casts the result back.
 */
package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.PivotFieldArea;
import com.f1j.ss.pivot.PivotRange2;

/**
 * The pivot area under the name PivotAutoFormat gives it (com.f1j.ss.pivot.PivotField is the
 * pivot table's axis, a different thing); all of it is in PivotFieldArea.
 */
class PivotField extends PivotFieldArea {
	private PivotField(PivotRange2 range) {
		super(range);
	}

	public static PivotField createFieldArea(PivotRange2 range, boolean offset, boolean outline, boolean collapsed) {
		return (PivotField) new PivotField(range).init(NORMAL, offset, outline, collapsed);
	}

	/**
	 * All three flags are fixed to false here; the row and hidden factories pass only offset.
	 */
	public static PivotField createColumnArea(PivotRange2 range) {
		return (PivotField) new PivotField(range).init(COLUMN, false, false, false);
	}

	public static PivotField createRowArea(PivotRange2 range, boolean offset) {
		return (PivotField) new PivotField(range).init(ROW, offset, false, false);
	}

	public static PivotField createHiddenArea(PivotRange2 range, boolean offset) {
		return (PivotField) new PivotField(range).init(HIDDEN, offset, false, false);
	}

	/**
	 * fieldMask selects the levels of the axis; createAxisArea passes -1 with GRAND_TOTAL.
	 */
	public static PivotField createIndexedArea(PivotRange2 range, short axis, int fieldMask) {
		return (PivotField) new PivotField(range).initAxis(AXIS_LEVEL, axis, fieldMask);
	}

	public static PivotField createAxisArea(PivotRange2 range, short axis) {
		return (PivotField) new PivotField(range).initAxis(GRAND_TOTAL, axis, -1);
	}
}
