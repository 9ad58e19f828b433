package com.f1j.chart;

import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatSections;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Obj;

/**
 * The scale of an axis: its kind (0 categories, 1 values, 2 dates), the limits the user set,
 * whether it runs reversed, and where the other axis crosses it (automatically, at a value, or
 * at the minimum or maximum). The tick labels show numbers in the number format of the axis'
 * label text.
 */
public abstract class AxisScale extends Obj {
	public ChartSeries ownerAxis;
	public double min;
	public double max;
	public boolean reversed;
	public boolean autoCross = true;
	public double crossValue;
	public boolean crossesAtMin;
	public boolean crossesAtMax;

	AxisScale(ChartSeries ownerAxis) {
		this.ownerAxis = ownerAxis;
	}

	/**
	 * 0 for a category scale, 1 for a value scale, 2 for a date scale.
	 */
	public abstract short getScaleType();

	/**
	 * A scale of the same kind for another axis.
	 */
	abstract AxisScale newScale(ChartSeries axis);

	public double getMin() {
		return this.min;
	}

	public double getMax() {
		return this.max;
	}

	/**
	 * Whether the other axis crosses between two categories rather than on one.
	 */
	public boolean isBetween() {
		return false;
	}

	public boolean isDefaultCross() {
		return this.autoCross && !this.crossesAtMin && !this.crossesAtMax;
	}

	/**
	 * Lets the other axis cross at value; with automatic set it crosses where the scale decides.
	 */
	public void setCrossesAt(double value, boolean automatic) throws F1Exception {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new InvalidArgumentException();
		}
		this.crossValue = value;
		this.autoCross = automatic;
		this.crossesAtMin = false;
		this.crossesAtMax = false;
	}

	/**
	 * Where bars and areas start: where the other axis crosses, kept inside the scale.
	 */
	public double getBaseValue() {
		double base = this.crossesAtMin ? getMin() : this.crossesAtMax ? getMax() : this.autoCross ? 0.0D : this.crossValue;
		return Math.max(getMin(), Math.min(getMax(), base));
	}

	public boolean isPositive() {
		return getMin() >= 0.0D;
	}

	/**
	 * Position on the scale of the point with the given index: categories are numbered from 1.
	 */
	public double toPlotPosition(int index) {
		return index + 1;
	}

	/**
	 * How far a trend line may be extended forward or backward on this scale, in scale units.
	 */
	public double getMaxForward() {
		return Double.MAX_VALUE;
	}

	public double getMaxBackward() {
		return Double.MAX_VALUE;
	}

	/**
	 * The format of the axis' tick labels.
	 */
	public Format getFormat() {
		ChartSeriesFormat fmt = new ChartSeriesFormat(this.ownerAxis.getChartModel());
		this.ownerAxis.labelSet.mergeFormat(fmt);
		return fmt;
	}

	/**
	 * The number format of the tick labels; section 0 is the one for positive numbers.
	 */
	public FormatSections getFormatSections(int section) {
		FormatSections sections = this.ownerAxis.labelSet.format;
		return sections != null ? sections : new FormatSections();
	}

	public void resetDefaults() {
		this.min = 0.0D;
		this.max = 0.0D;
		this.reversed = false;
		this.autoCross = true;
		this.crossValue = 0.0D;
		this.crossesAtMin = false;
		this.crossesAtMax = false;
	}

	public Copyable clone(CopyInfo info) {
		ChartSeries axis = info instanceof ChartCopyInfo && ((ChartCopyInfo) info).dataSeries != null ? ((ChartCopyInfo) info).dataSeries : this.ownerAxis;
		AxisScale copy = newScale(axis);
		copy.copy(this, info);
		return copy;
	}

	public void copy(Copyable source, CopyInfo info) {
		AxisScale other = (AxisScale) source;
		this.min = other.min;
		this.max = other.max;
		this.reversed = other.reversed;
		this.autoCross = other.autoCross;
		this.crossValue = other.crossValue;
		this.crossesAtMin = other.crossesAtMin;
		this.crossesAtMax = other.crossesAtMax;
	}
}
