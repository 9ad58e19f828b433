package com.f1j.chart;

import com.quavivan.util.Cell;
import com.quavivan.util.Copyable;
import com.quavivan.util.DoubleList;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidArgumentException;

/**
 * The scale of a value axis. Minimum, maximum, major and minor unit are each set by the user or
 * automatic; the automatic ones follow the values the series of the axis group plot:
 * <ul>
 * <li>the minimum is 0 when all values are positive and the smallest is not above 5/6 of the
 * largest (likewise the maximum is 0 for negative values), else the smallest value rounded down
 * to a major unit;</li>
 * <li>the maximum is the largest value plus 5% of the range (none on a percent chart, whose values
 * end at 100), rounded up to a major unit;</li>
 * <li>the major unit is 1, 2 or 5 times a power of ten, about a tenth of the range; the minor
 * unit is a fifth of the major unit.</li>
 * </ul>
 * A logarithmic scale runs between powers of ten with a major unit of 10.
 */
public class ValueScale extends AxisScale {
	public boolean logarithmic;
	public boolean autoMin = true;
	public boolean autoMax = true;
	public boolean autoMajor = true;
	public boolean autoMinor = true;
	public double majorUnit = 1.0D;
	public double minorUnit = 0.2D;

	ValueScale(ChartSeries ownerAxis) {
		super(ownerAxis);
	}

	public short getScaleType() {
		return 1;
	}

	AxisScale newScale(ChartSeries axis) {
		return new ValueScale(axis);
	}

	public void setMin(double min) {
		this.min = min;
		// Setting a limit also turns its automatic mode off.
		this.autoMin = false;
	}

	public void setMax(double max) {
		this.max = max;
		this.autoMax = false;
	}

	/**
	 * Returns unit when it can be a unit of this scale: a finite number, above 0 when positive is
	 * set, and above 1 on a logarithmic scale when logarithmicCheck is set.
	 */
	public double checkUnit(double unit, boolean positive, boolean logarithmicCheck) throws F1Exception {
		// NaN and infinities are always refused. Example: on a log scale with logarithmicCheck
		// set, 1 is refused and 1.5 is accepted.
		if (Double.isNaN(unit) || Double.isInfinite(unit) || positive && unit <= 0.0D || logarithmicCheck && this.logarithmic && unit <= 1.0D) {
			throw new InvalidArgumentException();
		}
		return unit;
	}

	public double getMinimumValue() throws F1Exception {
		return computeLimits()[0];
	}

	public double getMaximum() throws F1Exception {
		return computeLimits()[1];
	}

	public double getMajorUnit() throws F1Exception {
		return computeLimits()[2];
	}

	public double getMinorUnit() throws F1Exception {
		return computeLimits()[3];
	}

	public double getMin() {
		// getMin and getMax recompute all four limits on each call.
		return computeLimits()[0];
	}

	public double getMax() {
		return computeLimits()[1];
	}

	/**
	 * Minimum, maximum, major and minor unit as the axis shows them.
	 */
	double[] computeLimits() {
		PlotGroup group = this.ownerAxis.chartHost;
		double dataMin = group == null ? Double.POSITIVE_INFINITY : group.getExtreme(false);
		double dataMax = group == null ? Double.NEGATIVE_INFINITY : group.getExtreme(true);
		// An infinite extreme, as when there is no group, falls back to 0 to 1, or 0 to 10 on a
		// log scale.
		if (Double.isInfinite(dataMin) || Double.isInfinite(dataMax)) {
			dataMin = 0.0D;
			dataMax = this.logarithmic ? 10.0D : 1.0D;
		}
		// A user limit replaces the data limit. The rounding below only moves automatic limits.
		if (!this.autoMin) {
			dataMin = this.min;
		}
		if (!this.autoMax) {
			dataMax = this.max;
		}
		return this.logarithmic ? logLimits(dataMin, dataMax) : linearLimits(dataMin, dataMax, group != null && group.isPercent());
	}

	private double[] linearLimits(double low, double high, boolean percent) {
		// Example: values 20 to 90 give 20 <= 75, so the minimum becomes 0. Values 80 to 90 keep
		// 80.
		if (this.autoMin && low > 0.0D && high > 0.0D && low <= high * 5.0D / 6.0D) {
			low = 0.0D;
		}
		if (this.autoMax && low < 0.0D && high < 0.0D && high >= low * 5.0D / 6.0D) {
			high = 0.0D;
		}
		// Equal limits would give a zero range, so one side is moved. Example: all values 5 with
		// an automatic minimum give 0 to 5.
		if (low == high) {
			if (low > 0.0D && this.autoMin) {
				low = 0.0D;
			} else if (low < 0.0D && this.autoMax) {
				high = 0.0D;
			} else if (this.autoMax) {
				high = low + 1.0D;
			} else {
				low = high - 1.0D;
			}
		}
		if (this.autoMax && high > 0.0D && !percent) {
			// Example: 0 to 90 pads to 94.5, which gives a major unit of 10, a maximum of 100 and
			// a minor unit of 2.
			high += (high - low) * 0.05D;
		}
		// The padding uses the range after the maximum was already padded, so the order of these
		// two steps matters.
		if (this.autoMin && low < 0.0D && !percent) {
			low -= (high - low) * 0.05D;
		}
		double major = this.autoMajor ? niceUnit(high - low) : this.majorUnit;
		if (this.autoMin) {
			// Automatic limits only move outward. Example: -3.2 with a unit of 1 gives -4.
			low = Math.floor(low / major) * major;
		}
		if (this.autoMax) {
			high = Math.ceil(high / major) * major;
		}
		double minor = this.autoMinor ? major / 5.0D : this.minorUnit;
		return new double[] { low, high, major, minor };
	}

	private double[] logLimits(double low, double high) {
		if (low <= 0.0D) {
			// A log scale needs a positive minimum: 1 when the maximum is above 1, else a tenth of
			// the maximum.
			low = high > 1.0D ? 1.0D : high / 10.0D;
		}
		if (high <= low) {
			high = low * 10.0D;
		}
		if (this.autoMin) {
			// Example: values 3 to 450 give limits of 1 and 1000.
			low = Math.pow(10.0D, Math.floor(Math.log10(low)));
		}
		if (this.autoMax) {
			high = Math.pow(10.0D, Math.ceil(Math.log10(high)));
			// Keeps the rounded maximum above the minimum.
			if (high <= low) {
				high = low * 10.0D;
			}
		}
		double major = this.autoMajor ? 10.0D : this.majorUnit;
		// The automatic minor unit equals the major one, so minor ticks fall on the major ticks.
		double minor = this.autoMinor ? major : this.minorUnit;
		return new double[] { low, high, major, minor };
	}

	/**
	 * 1, 2 or 5 times a power of ten, the smallest of these not below a tenth of range.
	 */
	static double niceUnit(double range) {
		// Example: range 250 gives 25, which is 2.5 times 10, so the unit is 5 times 10 = 50.
		// Range 94.5 gives 9.45, so the unit is 10.
		double raw = range / 10.0D;
		double power = Math.pow(10.0D, Math.floor(Math.log10(raw)));
		double fraction = raw / power;
		double nice = fraction <= 1.0D ? 1.0D : fraction <= 2.0D ? 2.0D : fraction <= 5.0D ? 5.0D : 10.0D;
		return nice * power;
	}

	/**
	 * On a value scale a point sits at its index.
	 */
	public double toPlotPosition(int index) {
		return index;
	}

	public double toAxisValue(int index) {
		return index;
	}

	public void resetDefaults() {
		super.resetDefaults();
		this.logarithmic = false;
		this.autoMin = true;
		this.autoMax = true;
		this.autoMajor = true;
		this.autoMinor = true;
		this.majorUnit = 1.0D;
		this.minorUnit = 0.2D;
	}

	public void copy(Copyable source, CopyInfo info) {
		super.copy(source, info);
		// Only the base scale fields are taken from a source of another kind.
		if (source instanceof ValueScale) {
			ValueScale other = (ValueScale) source;
			this.logarithmic = other.logarithmic;
			this.autoMin = other.autoMin;
			this.autoMax = other.autoMax;
			this.autoMajor = other.autoMajor;
			this.autoMinor = other.autoMinor;
			this.majorUnit = other.majorUnit;
			this.minorUnit = other.minorUnit;
		}
	}

	/**
	 * The text of the tick label at major tick position, in the number format of the axis labels
	 * (general when the axis has none).
	 */
	public FormatBuffer formatLabel(int position, int slot, FormatBuffer buffer) {
		buffer.clear();
		DoubleList ticks = getTickValues();
		// A position outside the tick list leaves the buffer empty.
		if (position >= 0 && position < ticks.getSize()) {
			Cell cell = new Cell();
			cell.setNumber(ticks.get(position));
			Group group = this.ownerAxis.getChartModel().getGroup();
			FormatSections sections = this.ownerAxis.labelSet.format;
			if (sections == null || !sections.formatValue(group, cell, buffer)) {
				// Cleared again so nothing a failed format wrote stays in front of the general
				// format.
				buffer.clear();
				cell.format(buffer, group);
			}
		}
		return buffer;
	}
}
