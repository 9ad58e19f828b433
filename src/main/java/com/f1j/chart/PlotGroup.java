package com.f1j.chart;

import com.quavivan.util.Array;
import com.quavivan.util.Obj;

/**
 * One axis group of a chart (the primary or a secondary one): its category axis, its value axis
 * and the series groups, one per chart type, whose series are plotted against these axes.
 */
public class PlotGroup extends Obj {
	public final YAxisModel model;
	public final int index;
	/**
	 * The series groups of this axis group.
	 */
	public final Array values = new Array(SeriesGroup.class);
	private final SimpleSeriesGroup categoryAxis;
	private final SimpleSeriesGroup valueAxis;

	PlotGroup(YAxisModel model, int index) {
		this.model = model;
		this.index = index;
		// Code 0 is the category axis with an automatic scale, code 1 the value axis with a value
		// scale.
		this.categoryAxis = new SimpleSeriesGroup(this, (short) 0);
		this.categoryAxis.typeSpec = new AutoScale(this.categoryAxis);
		this.valueAxis = new SimpleSeriesGroup(this, (short) 1);
		this.valueAxis.typeSpec = new ValueScale(this.valueAxis);
	}

	/**
	 * The category (x) axis of the group.
	 */
	public ChartSeries getSeries() {
		return this.categoryAxis;
	}

	/**
	 * The value (y) axis of the group.
	 */
	public SimpleSeriesGroup getGroup() {
		return this.valueAxis;
	}

	/**
	 * The series group of the given chart type, made when the group has none yet.
	 */
	public SeriesGroup getSeriesGroup(short type) {
		// This returns the first group of the type. A made group is reset before its type is set,
		// and added so later calls find it.
		for (int i = 0; i < this.values.getSize(); i++) {
			SeriesGroup group = (SeriesGroup) this.values.get(i);
			if (group.getGroupType() == type) {
				return group;
			}
		}
		SeriesGroup group = new SeriesGroup(this);
		group.reset();
		group.setGroupType(type);
		this.values.add(group);
		return group;
	}

	/**
	 * Moves the series out of the series group it is in into the one of the given chart type.
	 */
	public void addSeries(SeriesCollection series, short type) {
		SeriesGroup target = getSeriesGroup(type);
		// The series leaves its old group before joining, so it is never counted in two groups.
		if (series.getParent() != null) {
			series.getParent().removeSeries(series);
		}
		target.addSeries(series);
	}

	/**
	 * Number of series plotted in this axis group.
	 */
	public int getCount() {
		int count = 0;
		for (int i = 0; i < this.values.getSize(); i++) {
			count += ((SeriesGroup) this.values.get(i)).getSize();
		}
		return count;
	}

	public boolean isEmpty() {
		return getCount() == 0;
	}

	/**
	 * The secondary axis groups are flagged.
	 */
	public boolean isFlagged() {
		return this.index > 0;
	}

	/**
	 * A group whose charts have no axes (pie, doughnut, pie of pie) is special.
	 */
	public boolean isSpecial() {
		// A group with no series groups is not special.
		if (this.values.getSize() == 0) {
			return false;
		}
		for (int i = 0; i < this.values.getSize(); i++) {
			short type = ((SeriesGroup) this.values.get(i)).getGroupType();
			// A single series group of another type makes the whole group not special.
			if (type != 6 && type != 7 && type != 10) {
				return false;
			}
		}
		return true;
	}

	public boolean isStacked() {
		for (int i = 0; i < this.values.getSize(); i++) {
			if (((SeriesGroup) this.values.get(i)).isStacked()) {
				return true;
			}
		}
		return false;
	}

	public boolean isPercent() {
		for (int i = 0; i < this.values.getSize(); i++) {
			if (((SeriesGroup) this.values.get(i)).isPercent()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The smallest (max false) or largest value the series of the group plot, error bars included.
	 */
	public double getExtreme(boolean max) {
		// With no series groups the starting limit from getInfinity is returned as is.
		double limit = ChartValidator.getInfinity(!max);
		for (int i = 0; i < this.values.getSize(); i++) {
			// The series group's flag is the inverse of max.
			double value = ((SeriesGroup) this.values.get(i)).computeExtremeValue(!max);
			limit = max ? Math.max(limit, value) : Math.min(limit, value);
		}
		return limit;
	}

	/**
	 * The axes of a group whose chart has no document are not linked to sheet cells.
	 */
	public boolean isDetached() {
		return this.model.context.getDocument() == null;
	}

	/**
	 * The largest (minimum false) or smallest bubble size of the series of the group.
	 */
	public double getDefaultValue(boolean minimum) {
		double limit = ChartValidator.getInfinity(minimum);
		for (int i = 0; i < this.values.getSize(); i++) {
			double value = ((SeriesGroup) this.values.get(i)).getMaxValue(minimum);
			limit = minimum ? Math.min(limit, value) : Math.max(limit, value);
		}
		return limit;
	}

	/**
	 * After a series changed its chart type: series groups left without series go.
	 */
	public void refreshTypes() {
		// Removing from the end keeps the indexes still to visit in place.
		for (int i = this.values.getSize(); i-- > 0; ) {
			if (((SeriesGroup) this.values.get(i)).getSize() == 0) {
				this.values.remove(i, 1);
			}
		}
		// The layout is marked dirty even when no group was removed.
		this.model.markLayoutDirty(true);
	}

	void clear() {
		this.values.clear();
	}
}
