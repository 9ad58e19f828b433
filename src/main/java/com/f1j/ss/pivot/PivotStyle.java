package com.f1j.ss.pivot;

/**
 * The cell format of a pivot auto-format under the name most formats use; all of it is in
 * PivotFormat.
 */
public class PivotStyle extends PivotFormat {
	/**
	 * This adds nothing to PivotFormat; the pivot passes straight to the superclass.
	 */
	public PivotStyle(PivotRange2 pivot) {
		super(pivot);
	}
}
