/*
 * Static factories that build an AreaFormat on a pivot range and set it up through PivotArea's
 * init (kind, offset, outline, collapsed) or initAxis (kind, axis, field mask), then cast the
 * returned object back to AreaFormat.
 */
package com.f1j.ss.pivot;

/** A pivot area under the name the PivotAutoFormatOne/Two/Three formats use; see PivotArea. */
public class AreaFormat extends PivotArea {
	public AreaFormat(PivotRange2 range) {
		super(range);
	}

	public static AreaFormat ofArea(PivotRange2 range, boolean offset, boolean outline, boolean collapsed) {
		return (AreaFormat) new AreaFormat(range).init(NORMAL, offset, outline, collapsed);
	}

	public static AreaFormat ofTable(PivotRange2 range, boolean outline) {
		return (AreaFormat) new AreaFormat(range).init(TABLE, false, outline, false);
	}

	public static AreaFormat ofLabels(PivotRange2 range, boolean outline) {
		return (AreaFormat) new AreaFormat(range).init(LABELS, false, outline, false);
	}

	public static AreaFormat ofCorner(PivotRange2 range) {
		return (AreaFormat) new AreaFormat(range).init(ORIGIN, false, false, false);
	}

	public static AreaFormat ofAxisField(PivotRange2 range, short axis, int fieldMask) {
		return (AreaFormat) new AreaFormat(range).initAxis(AXIS_LEVEL, axis, fieldMask);
	}

	/**
	 * Like ofAxisField, but with the GRAND_TOTAL kind and -1 passed where a field mask goes.
	 */
	public static AreaFormat ofGrandTotal(PivotRange2 range, short axis) {
		return (AreaFormat) new AreaFormat(range).initAxis(GRAND_TOTAL, axis, -1);
	}
}
