package com.f1j.chart;

import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;

/**
 * The scale of a category axis: every tickFrequency categories get a tick mark, every
 * labelFrequency categories a label (chosen to fit when automatic), and the value axis crosses
 * between categories unless crossBetween is off.
 */
public class CategoryScale extends AxisScale {
	public int tickFrequency = 1;
	public int labelFrequency = 1;
	public boolean autoLabelFrequency = true;
	public boolean crossBetween = true;

	CategoryScale(ChartSeries ownerAxis) {
		super(ownerAxis);
	}

	public short getScaleType() {
		// Scale type 0 is the category kind in ChartAxis.acceptsKind.
		return 0;
	}

	AxisScale newScale(ChartSeries axis) {
		return new CategoryScale(axis);
	}

	public boolean isBetween() {
		return this.crossBetween;
	}

	/**
	 * The crossing is the default only while the value axis also crosses between categories.
	 */
	public boolean isDefaultCross() {
		return super.isDefaultCross() && this.crossBetween;
	}

	/**
	 * Categories are numbered from 0 on the plot; the category axis itself puts a point in the
	 * middle of its slot when the value axis crosses between categories.
	 */
	public double toPlotPosition(int index) {
		return index;
	}

	/**
	 * A trend line on categories goes at most one category count beyond the data.
	 */
	public double getMaxForward() {
		// At least 1, so a series with no points still allows one category forward.
		return Math.max(this.ownerAxis.getPointCount(), 1);
	}

	public double getMaxBackward() {
		// The same bound as forward: at least 1 category.
		return Math.max(this.ownerAxis.getPointCount(), 1);
	}

	public void resetDefaults() {
		super.resetDefaults();
		// These match the field initialisers; keep both in step.
		this.tickFrequency = 1;
		this.labelFrequency = 1;
		this.autoLabelFrequency = true;
		this.crossBetween = true;
	}

	public void copy(Copyable source, CopyInfo info) {
		super.copy(source, info);
		// A source that is not a category scale copies only the base settings; the four category
		// fields keep their values.
		if (source instanceof CategoryScale) {
			CategoryScale other = (CategoryScale) source;
			this.tickFrequency = other.tickFrequency;
			this.labelFrequency = other.labelFrequency;
			this.autoLabelFrequency = other.autoLabelFrequency;
			this.crossBetween = other.crossBetween;
		}
	}
}
