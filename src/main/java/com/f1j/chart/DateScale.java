package com.f1j.chart;

import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;

/**
 * The scale of a date axis: its first and last date (automatic from the data unless set), the
 * base unit of the categories (0 days, 1 months, 2 years) with its interval, and the unit of the
 * major ticks with its interval.
 */
public class DateScale extends CategoryScale {
	public boolean autoMin = true;
	public boolean autoMax = true;
	public short baseUnit;
	public int baseUnitInterval = 1;
	public boolean autoBaseUnit = true;
	public short majorUnit;
	public int majorUnitInterval = 1;
	public boolean autoMajorUnit = true;

	DateScale(ChartSeries ownerAxis) {
		super(ownerAxis);
	}

	/**
	 * Type 2 marks a date scale.
	 */
	public short getScaleType() {
		return 2;
	}

	AxisScale newScale(ChartSeries axis) {
		return new DateScale(axis);
	}

	/**
	 * Setting a bound by hand stops it from following the data, until resetDefaults turns it back
	 * on.
	 */
	public void setMin(double min) {
		this.min = min;
		this.autoMin = false;
	}

	public void setMax(double max) {
		this.max = max;
		this.autoMax = false;
	}

	/**
	 * A date scale made from a category scale keeps its ticks, labels and crossing.
	 */
	public void copyFrom(AutoScale source) {
		// super.copy runs the base scale's copy, not this class's override, so the date settings
		// here stay as they were.
		super.copy(source, null);
	}

	/**
	 * Dates are placed by their day number, one base unit per category.
	 */
	public double toAxisValue(int index) {
		// With min 40000 and an interval of 7, index 3 lands on 40021.
		return this.min + index * (double) this.baseUnitInterval;
	}

	public void resetDefaults() {
		super.resetDefaults();
		this.autoMin = true;
		this.autoMax = true;
		this.baseUnit = 0;
		this.baseUnitInterval = 1;
		this.autoBaseUnit = true;
		this.majorUnit = 0;
		this.majorUnitInterval = 1;
		this.autoMajorUnit = true;
	}

	public void copy(Copyable source, CopyInfo info) {
		super.copy(source, info);
		// Date settings come over only from another date scale. Any other source copies just the
		// base fields.
		if (source instanceof DateScale) {
			DateScale other = (DateScale) source;
			this.autoMin = other.autoMin;
			this.autoMax = other.autoMax;
			this.baseUnit = other.baseUnit;
			this.baseUnitInterval = other.baseUnitInterval;
			this.autoBaseUnit = other.autoBaseUnit;
			this.majorUnit = other.majorUnit;
			this.majorUnitInterval = other.majorUnitInterval;
			this.autoMajorUnit = other.autoMajorUnit;
		}
	}
}
