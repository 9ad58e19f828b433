package com.f1j.ss.pivot;

/**
 * A selection stored with a pivot table: the pivot area it covers and, for an extended
 * selection, the cell ranges that follow it in the file.
 */
public class PivotSelection {
	private final PivotRange2 range;
	/**
	 * A selection starts unextended, and its area is null until set.
	 */
	private boolean extended;
	private PivotArea area;

	public PivotSelection(PivotRange2 range) {
		this.range = range;
	}

	public PivotRange2 getRange() {
		return range;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public boolean isExtended() {
		return extended;
	}

	public void setArea(PivotArea area) {
		this.area = area;
	}

	public PivotArea getArea() {
		return area;
	}

	/** An extended selection is followed by the cell ranges of its labels. */
	public boolean hasLabelRanges() {
		// This is the same flag as isExtended.
		return extended;
	}
}
