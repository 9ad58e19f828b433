/*
 * Offers only static factories over PivotArea, with no setters: each constructs a StyleRule on the
 * range and calls init or initAxis with a fixed area kind, then casts the result back.
 */
package com.f1j.ss.pivot;

/** A pivot area under the name the DarkBanded/DarkBordered formats use; see PivotArea. */
public class StyleRule extends PivotArea {
	public StyleRule(PivotRange2 range) {
		super(range);
	}

	public static StyleRule forArea(PivotRange2 range, boolean offset, boolean outline, boolean collapsed) {
		return (StyleRule) new StyleRule(range).init(NORMAL, offset, outline, collapsed);
	}

	/**
	 * Unlike forLabels and forFields, this fixes outline to false as well as offset and collapsed.
	 */
	public static StyleRule forTable(PivotRange2 range) {
		return (StyleRule) new StyleRule(range).init(TABLE, false, false, false);
	}

	public static StyleRule forLabels(PivotRange2 range, boolean outline) {
		return (StyleRule) new StyleRule(range).init(LABELS, false, outline, false);
	}

	public static StyleRule forFields(PivotRange2 range, boolean outline) {
		return (StyleRule) new StyleRule(range).init(DATA, false, outline, false);
	}

	/**
	 * fieldMask selects levels for AXIS_LEVEL; forAxis passes -1 with GRAND_TOTAL.
	 */
	public static StyleRule forStripe(PivotRange2 range, short axis, int fieldMask) {
		return (StyleRule) new StyleRule(range).initAxis(AXIS_LEVEL, axis, fieldMask);
	}

	public static StyleRule forAxis(PivotRange2 range, short axis) {
		return (StyleRule) new StyleRule(range).initAxis(GRAND_TOTAL, axis, -1);
	}
}
