/*
 * Builds the same area kinds as the other PivotArea subclasses through named factories and
 * setters: table, labels and header rules pass fixed offset and outline flags, level and total
 * rules go through initAxis, and the setters forward to the base class under other names.
 */
package com.f1j.ss.pivot;

/** A pivot area under the name the Basic/Classic/Extended/Set formats use; see PivotArea. */
public class PivotFormatRule extends PivotArea {
	public PivotFormatRule(PivotRange2 range) {
		super(range);
	}

	public static PivotFormatRule createAreaRule(PivotRange2 range, boolean offset, boolean outline, boolean collapsed) {
		return (PivotFormatRule) new PivotFormatRule(range).init(NORMAL, offset, outline, collapsed);
	}

	public static PivotFormatRule createTableRule(PivotRange2 range, boolean outline) {
		return (PivotFormatRule) new PivotFormatRule(range).init(TABLE, false, outline, false);
	}

	public static PivotFormatRule createPlainRule(PivotRange2 range, boolean outline) {
		return (PivotFormatRule) new PivotFormatRule(range).init(LABELS, false, outline, false);
	}

	public static PivotFormatRule createHeaderRule(PivotRange2 range) {
		return (PivotFormatRule) new PivotFormatRule(range).init(HEADER, false, false, false);
	}

	public static PivotFormatRule createLevelRule(PivotRange2 range, short axis, int fieldMask) {
		return (PivotFormatRule) new PivotFormatRule(range).initAxis(AXIS_LEVEL, axis, fieldMask);
	}

	public static PivotFormatRule createTotalRule(PivotRange2 range, short axis) {
		// Total rules take a field mask of -1 with the GRAND_TOTAL kind; level rules take the
		// caller's mask.
		return (PivotFormatRule) new PivotFormatRule(range).initAxis(GRAND_TOTAL, axis, -1);
	}

	public void setFormat(PivotFormat format) {
		setStyle(format);
	}

	public void setRows(boolean rows) {
		setRowAxis(rows);
	}

	public void setColumns(boolean columns) {
		setColumnAxis(columns);
	}

	public void setLabelsOnly(boolean labelOnly) {
		setLabelOnly(labelOnly);
	}

	public void setWhole(boolean totals) {
		// The whole-table flag is the base class's totals flag.
		setTotals(totals);
	}
}
