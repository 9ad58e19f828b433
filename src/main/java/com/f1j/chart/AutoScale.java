package com.f1j.chart;

import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;

/**
 * The scale of a category axis that becomes a date axis by itself when its categories are dates
 * (autoValue); with autoValue off it stays a category axis.
 */
public class AutoScale extends CategoryScale {
	/**
	 * True for a new scale and after resetDefaults.
	 */
	public boolean autoValue = true;

	AutoScale(ChartSeries ownerAxis) {
		super(ownerAxis);
	}

	AxisScale newScale(ChartSeries axis) {
		// Keeps the kind of scale when it is cloned for another axis.
		return new AutoScale(axis);
	}

	public void resetDefaults() {
		super.resetDefaults();
		this.autoValue = true;
	}

	public void copy(Copyable source, CopyInfo info) {
		super.copy(source, info);
		// Copying from another kind of scale keeps this scale's own autoValue.
		if (source instanceof AutoScale) {
			this.autoValue = ((AutoScale) source).autoValue;
		}
	}
}
