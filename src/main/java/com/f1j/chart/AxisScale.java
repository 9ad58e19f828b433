/*
 * Holds one axis' scale settings and turns them into tick values, axis fractions and label text.
 * The limits, the reversal flag and the crossing mode (autoCross, crossValue, crossesAtMin,
 * crossesAtMax) live here. Units, log and frequency settings sit on ValueScale, CategoryScale and
 * DateScale, which the ChartFormatState methods reach through instanceof checks and casts. The
 * helpers valueScale, categoryScale and dateScale call ObjConst.unsupported for any other kind of
 * scale. Computed limits come from ValueScale.computeLimits as an array used here as minimum,
 * maximum, major unit and minor unit.
 */
package com.f1j.chart;

import com.quavivan.util.Array;
import com.quavivan.util.CellValue;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.DoubleList;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.FormatSections;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

import java.util.BitSet;

/**
 * The scale of an axis: its kind (0 categories, 1 values, 2 dates), the limits the user set,
 * whether it runs reversed, and where the other axis crosses it (automatically, at a value, or
 * at the minimum or maximum). The tick labels show numbers in the number format of the axis'
 * label text. As ChartFormatState it is what the axis dialogs read and set; a setting the kind of
 * scale does not have (a log base on a category scale) is refused as unsupported.
 */
public abstract class AxisScale extends Obj implements ChartFormatState {
	/**
	 * The axis this scale belongs to; label format, tick marks, grid options, visibility and
	 * category data are all read through it.
	 */
	public ChartSeries ownerAxis;
	/**
	 * User-set limits; the computations below read them through getMin and getMax.
	 */
	public double min;
	public double max;
	public boolean reversed;
	/**
	 * The crossing mode is spread over four fields: crossesAtMax outranks crossesAtMin, which
	 * outranks autoCross, and crossValue counts only when all three are off.
	 */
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
		// True only when the crossing is automatic and not pinned to either end.
		return this.autoCross && !this.crossesAtMin && !this.crossesAtMax;
	}

	/**
	 * Lets the other axis cross at value; with automatic set it crosses where the scale decides.
	 */
	public void setCrossesAt(double value, boolean automatic) throws F1Exception {
		// NaN and infinities are refused before any field changes, so a failed call leaves the
		// crossing as it was.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new InvalidArgumentException();
		}
		this.crossValue = value;
		this.autoCross = automatic;
		// The end flags must be cleared because they outrank autoCross and crossValue in
		// getBaseValue and getCrossType.
		this.crossesAtMin = false;
		this.crossesAtMax = false;
	}

	/**
	 * Where bars and areas start: where the other axis crosses, kept inside the scale.
	 */
	public double getBaseValue() {
		// Example: with min 10 and max 50, automatic crossing gives base 0, which is clamped to
		// 10, and crossing at 70 gives 50.
		double base = this.crossesAtMin ? getMin() : this.crossesAtMax ? getMax() : this.autoCross ? 0.0D : this.crossValue;
		return Math.max(getMin(), Math.min(getMax(), base));
	}

	public boolean isReversed() {
		return this.reversed;
	}

	public boolean crossesAtMaximum() {
		return this.crossesAtMax;
	}

	/**
	 * Whether the scale runs over a range of some length: its maximum is above its minimum.
	 */
	public boolean hasPositiveExtent() {
		// Equal limits, such as both 0 after resetDefaults, count as no extent.
		return getMax() > getMin();
	}

	public boolean isPositive() {
		return getMin() >= 0.0D;
	}

	/**
	 * Position on the scale of the point with the given index: categories are numbered from 1.
	 */
	public double toPlotPosition(int index) {
		// Example: index 0 maps to position 1, and index 4 maps to 5.
		return index + 1;
	}

	/**
	 * The axis value of the category with the given index: categories are numbered from 1.
	 */
	public double toAxisValue(int index) {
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
		// A new ChartSeriesFormat is built on every call and filled from the axis' label set.
		ChartSeriesFormat fmt = new ChartSeriesFormat(this.ownerAxis.getChartModel());
		this.ownerAxis.labelSet.mergeFormat(fmt);
		return fmt;
	}

	/**
	 * The number format of the tick labels; section 0 is the one for positive numbers.
	 */
	public FormatSections getFormatSections(int section) {
		FormatSections sections = this.ownerAxis.labelSet.format;
		// Falls back to a new, empty FormatSections when the label set has none, so callers never
		// get null.
		return sections != null ? sections : new FormatSections();
	}

	/**
	 * Resets only the fields declared in this class.
	 */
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
		// The copy is bound to the copy info's data series when a ChartCopyInfo carries one,
		// otherwise to this scale's own axis.
		ChartSeries axis = info instanceof ChartCopyInfo && ((ChartCopyInfo) info).dataSeries != null ? ((ChartCopyInfo) info).dataSeries : this.ownerAxis;
		// newScale picks the subclass, then copy transfers the state.
		AxisScale copy = newScale(axis);
		copy.copy(this, info);
		return copy;
	}

	public void copy(Copyable source, CopyInfo info) {
		// The cast throws ClassCastException when source is not an AxisScale; only this class's
		// fields are copied here.
		AxisScale other = (AxisScale) source;
		this.min = other.min;
		this.max = other.max;
		this.reversed = other.reversed;
		this.autoCross = other.autoCross;
		this.crossValue = other.crossValue;
		this.crossesAtMin = other.crossesAtMin;
		this.crossesAtMax = other.crossesAtMax;
	}

	// ---- ChartFormatState ----

	private boolean horizontal;
	/**
	 * Number of tick labels from the last recalculate; 0 after resetScale.
	 */
	private int labelCount;
	/**
	 * Index of the first category shown; getLabelIndex and getCategoryAt add it to their position.
	 */
	private int firstVisibleIndex;
	/**
	 * A set bit marks a hidden layer, so every layer counts as visible until setLayerVisible hides
	 * it.
	 */
	private final BitSet hiddenLayers = new BitSet();

	/**
	 * These three helpers serve as guards: some callers invoke them only so that a scale of the
	 * wrong kind reaches ObjConst.unsupported.
	 */
	private ValueScale valueScale() throws F1Exception {
		if (!(this instanceof ValueScale)) {
			ObjConst.unsupported();
		}
		return (ValueScale) this;
	}

	private CategoryScale categoryScale() throws F1Exception {
		if (!(this instanceof CategoryScale)) {
			ObjConst.unsupported();
		}
		return (CategoryScale) this;
	}

	private DateScale dateScale() throws F1Exception {
		if (!(this instanceof DateScale)) {
			ObjConst.unsupported();
		}
		return (DateScale) this;
	}

	public boolean isHorizontal() {
		return this.horizontal;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public boolean isLogarithmic() {
		// Scales other than value scales are never logarithmic, so this getter never goes to
		// unsupported.
		return this instanceof ValueScale && ((ValueScale) this).logarithmic;
	}

	public void setLogarithmic(boolean logarithmic) throws F1Exception {
		// On a category or date scale this goes to ObjConst.unsupported.
		valueScale().logarithmic = logarithmic;
	}

	/**
	 * 0 automatic, 1 at a value (or category), 2 at the minimum, 3 at the maximum.
	 */
	public short getCrossType() {
		// The checks run maximum first, so a scale with both end flags set reports 3; with neither
		// flag set and autoCross off it reports 1.
		return (short) (this.crossesAtMax ? 3 : this.crossesAtMin ? 2 : this.autoCross ? 0 : 1);
	}

	public double getCrossValue() {
		return this.crossValue;
	}

	public void setCrossValue(double value, boolean auto) throws F1Exception {
		setCrossesAt(value, auto);
	}

	public boolean isAutoCross() {
		return this.autoCross;
	}

	public void setAutoCross(boolean auto) {
		this.autoCross = auto;
		// Turning automatic on clears both end flags, which would otherwise outrank it; turning it
		// off keeps them.
		if (auto) {
			this.crossesAtMin = false;
			this.crossesAtMax = false;
		}
	}

	public boolean isCrossAtMax() {
		return this.crossesAtMax;
	}

	public void setCrossAtMax(boolean atMax) {
		this.crossesAtMax = atMax;
		// Setting maximum clears minimum; clearing maximum leaves the crossing to autoCross or
		// crossValue.
		if (atMax) {
			this.crossesAtMin = false;
		}
	}

	public int getCrossCategory() throws F1Exception {
		categoryScale();
		// The category number is the cross value truncated to int.
		return (int) this.crossValue;
	}

	public void setCrossCategory(int category, boolean auto) throws F1Exception {
		categoryScale();
		// Category numbers run from 1; 0, negatives and values above 31999 are refused before
		// anything changes.
		if (category < 1 || category > 31999) {
			ObjConst.throwInvalidValue();
		}
		setCrossesAt(category, auto);
	}

	public int getMajorTickStyle() {
		return this.ownerAxis.majorTick.style;
	}

	public int getMinorTickStyle() {
		return this.ownerAxis.minorTick.style;
	}

	/**
	 * type 0 sets the major marks, other types the minor marks.
	 */
	public void setTickStyle(short type, int style) throws F1Exception {
		(type == 0 ? this.ownerAxis.majorTick : this.ownerAxis.minorTick).setStyle((short) style);
	}

	public void setTickLabelStyle(short type, int style) throws F1Exception {
		(type == 0 ? this.ownerAxis.majorTick : this.ownerAxis.minorTick).setLabelPosition((short) style);
	}

	public int getTickLabelPosition() {
		return this.ownerAxis.majorTick.labelPosition;
	}

	public void setTickLabelPosition(int position) throws F1Exception {
		this.ownerAxis.majorTick.setLabelPosition((short) position);
	}

	public double getMinValue() {
		return getMin();
	}

	public double getMaxValue() {
		return getMax();
	}

	public void setMinValue(double value) throws F1Exception {
		// An automatic maximum is pushed up when needed so the range stays valid. Example: max 3
		// and new min 5 give the range 5 to 6; with a fixed max 3, setRange refuses it.
		setRange(value, isAutoMax() ? Math.max(value + 1.0D, getMax()) : getMax());
	}

	public void setMaxValue(double value) throws F1Exception {
		// Mirror of setMinValue: an automatic minimum drops to value - 1 when needed, so min 2 and
		// new max 0 give the range -1 to 0.
		setRange(isAutoMin() ? Math.min(value - 1.0D, getMin()) : getMin(), value);
	}

	/**
	 * Both limits at once; the minimum must be below the maximum and, on a logarithmic scale,
	 * above 0.
	 */
	public void setRange(double min, double max) throws F1Exception {
		// Checked before either limit changes; writing it as !(min < max) also refuses a NaN
		// limit.
		if (!(min < max) || isLogarithmic() && min <= 0.0D) {
			ObjConst.throwInvalidValue();
		}
		// A category scale takes the else branch, and there dateScale goes to
		// ObjConst.unsupported.
		if (this instanceof ValueScale) {
			((ValueScale) this).setMin(min);
			((ValueScale) this).setMax(max);
		} else {
			dateScale().setMin(min);
			dateScale().setMax(max);
		}
	}

	public boolean isAutoMin() {
		// Category scales have no limit settings and always report automatic.
		return this instanceof ValueScale ? ((ValueScale) this).autoMin : this instanceof DateScale ? ((DateScale) this).autoMin : true;
	}

	public boolean isAutoMax() {
		return this instanceof ValueScale ? ((ValueScale) this).autoMax : this instanceof DateScale ? ((DateScale) this).autoMax : true;
	}

	public void setAutoMin(boolean auto) throws F1Exception {
		// A category scale falls through to valueScale and goes to ObjConst.unsupported.
		if (this instanceof DateScale) {
			((DateScale) this).autoMin = auto;
		} else {
			valueScale().autoMin = auto;
		}
	}

	public void setAutoMax(boolean auto) throws F1Exception {
		if (this instanceof DateScale) {
			((DateScale) this).autoMax = auto;
		} else {
			valueScale().autoMax = auto;
		}
	}

	public double getMajorUnit() throws F1Exception {
		if (this instanceof DateScale) {
			return ((DateScale) this).majorUnitInterval;
		}
		if (this instanceof CategoryScale) {
			return ((CategoryScale) this).tickFrequency;
		}
		// Value scales return the computed major unit from computeLimits, not the stored majorUnit
		// field.
		return ((ValueScale) this).computeLimits()[2];
	}

	public double getMinorUnit() throws F1Exception {
		// Only value scales have a minor unit; date and category scales go to unsupported.
		return valueScale().computeLimits()[3];
	}

	public void setMajorUnit(double unit) throws F1Exception {
		ValueScale scale = valueScale();
		// checkUnit runs before anything is stored, and the unit becomes fixed only after it
		// passes.
		scale.majorUnit = scale.checkUnit(unit, true, true);
		scale.autoMajor = false;
	}

	public void setMinorUnit(double unit) throws F1Exception {
		ValueScale scale = valueScale();
		scale.minorUnit = scale.checkUnit(unit, true, false);
		scale.autoMinor = false;
	}

	public boolean isAutoMajorUnit() {
		return this instanceof ValueScale ? ((ValueScale) this).autoMajor : this instanceof DateScale ? ((DateScale) this).autoMajorUnit : true;
	}

	public boolean isAutoMinorUnit() {
		return this instanceof ValueScale ? ((ValueScale) this).autoMinor : true;
	}

	public void setAutoMajorUnit(boolean auto) throws F1Exception {
		if (this instanceof DateScale) {
			((DateScale) this).autoMajorUnit = auto;
		} else {
			valueScale().autoMajor = auto;
		}
	}

	public void setAutoMinorUnit(boolean auto) throws F1Exception {
		valueScale().autoMinor = auto;
	}

	/**
	 * Number of major units between minimum and maximum.
	 */
	public int getMajorDivisions() throws F1Exception {
		double[] limits = valueScale().computeLimits();
		// Rounded to a whole count. Example: limits 0 to 100 with unit 20 give 5.
		return (int) Math.round((limits[1] - limits[0]) / limits[2]);
	}

	public void setMajorDivisions(int divisions) throws F1Exception {
		if (divisions < 1) {
			ObjConst.throwInvalidValue();
		}
		double[] limits = valueScale().computeLimits();
		// Example: limits 0 to 100 with 4 divisions set the major unit to 25, which also makes it
		// no longer automatic.
		setMajorUnit((limits[1] - limits[0]) / divisions);
	}

	/**
	 * Number of minor units in a major unit.
	 */
	public int getMinorDivisions() throws F1Exception {
		double[] limits = valueScale().computeLimits();
		// Example: major unit 20 and minor unit 5 give 4.
		return (int) Math.round(limits[2] / limits[3]);
	}

	public void setMinorDivisions(int divisions) throws F1Exception {
		if (divisions < 1) {
			ObjConst.throwInvalidValue();
		}
		// Based on the current major unit. Example: major unit 25 with 5 divisions sets the minor
		// unit to 5.
		setMinorUnit(valueScale().computeLimits()[2] / divisions);
	}

	public int getDivisionCount() throws F1Exception {
		return getMajorDivisions();
	}

	public boolean isAutoDivisions() throws F1Exception {
		return valueScale().autoMajor;
	}

	public void setAutoDivisions(boolean auto) throws F1Exception {
		valueScale().autoMajor = auto;
	}

	/**
	 * Limits and units all automatic.
	 */
	public boolean isAutomatic() {
		// Category scales report every part as automatic, so for them this is true.
		return isAutoMin() && isAutoMax() && isAutoMajorUnit() && isAutoMinorUnit();
	}

	public void setAutomatic(boolean automatic) throws F1Exception {
		if (this instanceof ValueScale) {
			ValueScale scale = (ValueScale) this;
			scale.autoMin = automatic;
			scale.autoMax = automatic;
			scale.autoMajor = automatic;
			scale.autoMinor = automatic;
		} else {
			// A category scale reaches dateScale here and goes to ObjConst.unsupported.
			DateScale scale = dateScale();
			scale.autoMin = automatic;
			scale.autoMax = automatic;
			// A date scale switches its base unit along with the limits and major unit; it has no
			// minor unit.
			scale.autoBaseUnit = automatic;
			scale.autoMajorUnit = automatic;
		}
	}

	public boolean isAutoDefault() {
		return isAutomatic() && this.autoCross;
	}

	public boolean isFixed() {
		return !isAutomatic();
	}

	public int getLabelFrequency() throws F1Exception {
		return categoryScale().labelFrequency;
	}

	public boolean isAutoLabelFrequency() throws F1Exception {
		return categoryScale().autoLabelFrequency;
	}

	public void setLabelFrequency(int frequency) throws F1Exception {
		// Same range as category crossing: 1 to 31999.
		if (frequency < 1 || frequency > 31999) {
			ObjConst.throwInvalidValue();
		}
		categoryScale().labelFrequency = frequency;
		// Setting an explicit frequency turns automatic label frequency off.
		categoryScale().autoLabelFrequency = false;
	}

	public void setAutoLabelFrequency(boolean auto) throws F1Exception {
		categoryScale().autoLabelFrequency = auto;
	}

	public int getTickFrequency() throws F1Exception {
		return categoryScale().tickFrequency;
	}

	public void setTickFrequency(int frequency) throws F1Exception {
		if (frequency < 1 || frequency > 31999) {
			ObjConst.throwInvalidValue();
		}
		categoryScale().tickFrequency = frequency;
	}

	public boolean isBetweenCategories() throws F1Exception {
		return categoryScale().crossBetween;
	}

	public void setBetweenCategories(boolean between) throws F1Exception {
		categoryScale().crossBetween = between;
	}

	public boolean isReverseOrder() {
		return this.reversed;
	}

	public void setReverseOrder(boolean reverse) {
		this.reversed = reverse;
	}

	public double getLogBase() throws F1Exception {
		valueScale();
		// Value scales always report base 10 and an automatic base, while other kinds go to
		// unsupported.
		return 10.0D;
	}

	public boolean isAutoLogBase() throws F1Exception {
		valueScale();
		return true;
	}

	public short getNumberFormatType() {
		// 0 when the label set is linked, otherwise 1.
		return (short) (this.ownerAxis.labelSet.linked ? 0 : 1);
	}

	public short getAxisType() {
		return this.ownerAxis.getKind();
	}

	public boolean isDateAxis() {
		return this instanceof DateScale;
	}

	public boolean isValueAxis() {
		return this instanceof ValueScale;
	}

	public boolean isVisible() {
		return this.ownerAxis.visible;
	}

	public void setVisible(boolean visible) {
		this.ownerAxis.setVisible(visible);
	}

	public boolean hasMajorGrid() {
		return this.ownerAxis.primaryOptions.isVisible();
	}

	public boolean hasMinorGrid() {
		return this.ownerAxis.secondaryOptions.isVisible();
	}

	public int getCategoryCount() {
		return this.ownerAxis.getPointCount();
	}

	/**
	 * The values at the major ticks: minimum to maximum by the major unit, or the category
	 * numbers 1 to the category count.
	 */
	public DoubleList getTickValues() {
		DoubleList values = new DoubleList();
		if (this instanceof ValueScale) {
			double[] limits = ((ValueScale) this).computeLimits();
			if (isLogarithmic()) {
				// Log scales step by multiplying by the unit, and the 1.000001 factor keeps a last
				// tick that rounding puts just above the maximum. Example: 1 to 1000 with unit 10
				// gives 1, 10, 100 and 1000.
				for (double v = limits[0]; v <= limits[1] * 1.000001D; v *= limits[2]) {
					values.add(v);
				}
			} else {
				// The rounded number of steps, plus the starting value. Example: 0 to 100 with
				// unit 25 gives 0, 25, 50, 75 and 100.
				int count = (int) Math.round((limits[1] - limits[0]) / limits[2]);
				for (int i = 0; i <= count; i++) {
					values.add(limits[0] + i * limits[2]);
				}
			}
		} else {
			int count = getCategoryCount();
			// Category scales skip ahead by their tick frequency, and date scales take every
			// category. Example: 10 categories with frequency 3 give 1, 4, 7 and 10.
			int step = this instanceof CategoryScale ? ((CategoryScale) this).tickFrequency : 1;
			for (int i = 1; i <= count; i += step) {
				values.add(i);
			}
		}
		return values;
	}

	public int getValueCount() {
		// Builds the whole tick list on each call just to count it.
		return getTickValues().getSize();
	}

	public int getTickCount(boolean major) {
		int count = getValueCount();
		// Only value scales count minor ticks separately; for other scales the minor count equals
		// the major count.
		if (major || !(this instanceof ValueScale)) {
			return count;
		}
		double[] limits = ((ValueScale) this).computeLimits();
		// Example: 0 to 100 with minor unit 5 gives 21 ticks, counting both ends.
		return (int) Math.round((limits[1] - limits[0]) / limits[3]) + 1;
	}

	/**
	 * value to its place along the axis as a fraction 0..1 (reversed scales run from 1 to 0), or
	 * with inverse a fraction back to its value.
	 */
	public double scaleValue(double value, boolean inverse) {
		double low = getMin();
		double high = getMax();
		if (!(this instanceof ValueScale) && !(this instanceof DateScale)) {
			low = 0.0D;
			// Categories span 0 to the category count, at least 1, so the span is never empty.
			high = Math.max(getCategoryCount(), 1);
		}
		// The log mapping is used only with a positive minimum; otherwise the mapping is linear
		// even when the scale is marked logarithmic.
		boolean log = isLogarithmic() && low > 0.0D;
		double a = log ? Math.log10(low) : low;
		double b = log ? Math.log10(high) : high;
		if (inverse) {
			// Reversal is undone first, then the fraction is mapped back into the span. Example:
			// on a log scale from 1 to 100, 0.5 gives 10.
			double fraction = this.reversed ? 1.0D - value : value;
			double v = a + fraction * (b - a);
			return log ? Math.pow(10.0D, v) : v;
		}
		double v = log ? Math.log10(value) : value;
		// A zero-length span maps every value to 0 instead of dividing by zero. Example: 0 to 200
		// with value 50 gives 0.25, or 0.75 when reversed.
		double fraction = b == a ? 0.0D : (v - a) / (b - a);
		return this.reversed ? 1.0D - fraction : fraction;
	}

	public int getLabelIndex(int position) {
		int frequency = this instanceof CategoryScale ? ((CategoryScale) this).labelFrequency : 1;
		// Example: first visible 2, label frequency 3 and position 4 give index 14.
		return this.firstVisibleIndex + position * frequency;
	}

	public int getLabelCount() {
		return this.labelCount;
	}

	public void setLabelCount(int count) {
		this.labelCount = count;
	}

	public int getCategoryAt(int index, boolean visibleOnly) {
		return visibleOnly ? index + this.firstVisibleIndex : index;
	}

	public int getFirstVisibleIndex() {
		return this.firstVisibleIndex;
	}

	public void setFirstVisibleIndex(int index) throws F1Exception {
		if (index < 0) {
			ObjConst.throwInvalidValue();
		}
		this.firstVisibleIndex = index;
	}

	/**
	 * The category label in level row at index col, from the chart's data, or from the axis' own
	 * values when it has no source range.
	 */
	public CellValue getCategoryValue(int row, int col) {
		ChartDataSource source = this.ownerAxis.getChartModel().getDataSource();
		Array rows;
		if (source == null) {
			// Without a data source, the axis' own scale array supplies the rows.
			rows = this.ownerAxis.scale;
		} else {
			rows = source.getValues(this.ownerAxis.getKind(), this.ownerAxis.getAxisIndex(), new Array(Array.class));
		}
		// A row or column out of range gives null rather than an exception.
		if (row < 0 || row >= rows.getSize()) {
			return null;
		}
		Array labels = (Array) rows.get(row);
		return col < 0 || col >= labels.getSize() ? null : (CellValue) labels.get(col);
	}

	/**
	 * The text of the tick label for category position (counted from 0) in label slot slot; the
	 * buffer is emptied first.
	 */
	public FormatBuffer formatLabel(int position, int slot, FormatBuffer buffer) {
		buffer.clear();
		// The text always comes from the first level, row 0; a missing value leaves the buffer
		// empty.
		CellValue value = getCategoryValue(0, position);
		if (value != null) {
			value.format(buffer, this.ownerAxis.getChartModel().getGroup());
		}
		return buffer;
	}

	/**
	 * Forgets the labels laid out; the next recalculate counts them again.
	 */
	public void resetScale() {
		this.labelCount = 0;
	}

	public void recalculate() {
		// The label count is taken from the major tick count.
		this.labelCount = getTickCount(true);
	}

	public short getBaseType() throws F1Exception {
		return dateScale().baseUnit;
	}

	public short getUnit() throws F1Exception {
		return dateScale().majorUnit;
	}

	public int getUnitInterval() throws F1Exception {
		return dateScale().majorUnitInterval;
	}

	/**
	 * The unit of the major ticks (0 days, 1 months, 2 years) and how many of them.
	 */
	public void setUnitAndInterval(short unit, int interval) throws F1Exception {
		DateScale scale = dateScale();
		// Units outside 0..2 and intervals below 1 are refused before any field changes.
		if (unit < 0 || unit > 2 || interval < 1) {
			ObjConst.throwInvalidValue();
		}
		scale.majorUnit = unit;
		scale.majorUnitInterval = interval;
		scale.autoMajorUnit = false;
	}

	/**
	 * The base unit of the categories and how many of them make one category.
	 */
	public void setUnitPair(short unit, int interval) throws F1Exception {
		DateScale scale = dateScale();
		if (unit < 0 || unit > 2 || interval < 1) {
			ObjConst.throwInvalidValue();
		}
		scale.baseUnit = unit;
		scale.baseUnitInterval = interval;
		scale.autoBaseUnit = false;
	}

	/**
	 * Shows or hides one row of series of a 3-D chart on this (series) axis.
	 */
	public void setLayerVisible(int layer, boolean visible) throws F1Exception {
		if (layer < 0) {
			ObjConst.throwInvalidValue();
		}
		// The BitSet grows as needed, and showing a layer again clears its bit.
		this.hiddenLayers.set(layer, !visible);
	}

	public boolean isLayerVisible(int layer) {
		return !this.hiddenLayers.get(layer);
	}
}
