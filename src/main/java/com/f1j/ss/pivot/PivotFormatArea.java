/*
 * Builds pivot areas for the auto-formats through static factories that pick an area kind and
 * flags via the base class's init or initAxis, then maps this family's setter names onto the base
 * class's setters.
 */
package com.f1j.ss.pivot;

/** A pivot area under the name the Basic/Formal/Grid formats use; see PivotArea. */
public class PivotFormatArea extends PivotArea {
	public PivotFormatArea(PivotRange2 range) {
		super(range);
	}

	public static PivotFormatArea create(PivotRange2 range, boolean offset, boolean outline, boolean collapsed) {
		// Each factory casts what init returns, so init has to hand back a PivotFormatArea, as the
		// new receiver is.
		return (PivotFormatArea) new PivotFormatArea(range).init(NORMAL, offset, outline, collapsed);
	}

	public static PivotFormatArea forWholeTable(PivotRange2 range, boolean outline) {
		return (PivotFormatArea) new PivotFormatArea(range).init(TABLE, false, outline, false);
	}

	public static PivotFormatArea forDataRegion(PivotRange2 range, boolean outline) {
		return (PivotFormatArea) new PivotFormatArea(range).init(DATA, false, outline, false);
	}

	public static PivotFormatArea forPageArea(PivotRange2 range) {
		return (PivotFormatArea) new PivotFormatArea(range).init(PAGE, false, false, false);
	}

	public static PivotFormatArea forAxis(PivotRange2 range, short axis, int fieldMask) {
		// Covers one axis level chosen by the field mask, while forAxisItems passes -1 as the mask
		// with the GRAND_TOTAL kind.
		return (PivotFormatArea) new PivotFormatArea(range).initAxis(AXIS_LEVEL, axis, fieldMask);
	}

	public static PivotFormatArea forAxisItems(PivotRange2 range, short axis) {
		return (PivotFormatArea) new PivotFormatArea(range).initAxis(GRAND_TOTAL, axis, -1);
	}

	public void setFormat(PivotFormat format) {
		setStyle(format);
	}

	public void setDataArea(boolean dataOnly) {
		setDataOnly(dataOnly);
	}

	public void setLabelArea(boolean labelOnly) {
		setLabelOnly(labelOnly);
	}

	public void setGrandTotalArea(boolean totals) {
		setTotals(totals);
	}

	public void setSubtotalArea(boolean subtotal) {
		setSubtotal(subtotal);
	}
}
