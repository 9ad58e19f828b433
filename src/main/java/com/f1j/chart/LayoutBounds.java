package com.f1j.chart;

import com.quavivan.paint.HitRect;

/**
 * Where a chart part was placed by hand, in units of 1/4000 of the plot size, and whether its
 * position and size are left to the automatic layout.
 */
public class LayoutBounds extends HitRect {
	private boolean autoPosition = true;
	private boolean autoSize = true;

	/**
	 * Automatic only when both position and size are left to the layout. Either one set by hand
	 * makes it false.
	 */
	public boolean isAutomatic() {
		return this.autoPosition && this.autoSize;
	}

	public boolean isAutoPosition() {
		return this.autoPosition;
	}

	public boolean isAutoSize() {
		return this.autoSize;
	}

	public void setAutoPosition(boolean auto) {
		this.autoPosition = auto;
	}

	public void setAutoSize(boolean auto) {
		this.autoSize = auto;
	}

	public void copyFrom(LayoutBounds other) {
		// The rectangle is copied by the base class, then both flags are copied.
		super.copyFrom(other);
		this.autoPosition = other.autoPosition;
		this.autoSize = other.autoSize;
	}
}
