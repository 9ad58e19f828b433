package com.f1j.chart;

import com.quavivan.util.BasicLocaleInfo;

/**
 * The legend of a chart: its text format and frame (SeriesOptions), whether it is shown (flag),
 * where it is placed (0 bottom, 1 corner, 2 top, 3 right, 4 left, 5 top right, 6 bottom right)
 * and whether the user placed it. Its entries are the series of the chart (mode 0) or, for a
 * single series whose points have their own colors, the points of that series (mode 1).
 */
public class XAxisModel extends SeriesOptions {
	public boolean flag;
	public boolean custom;
	public short placement = 3;
	private int legendMode;
	private BasicLocaleInfo localeInfo;

	XAxisModel(ChartContext2 context) {
		super(context);
	}

	public boolean isVisible() {
		return this.flag;
	}

	public short getPlacement() {
		return this.placement;
	}

	/**
	 * Places the legend at one of the placement codes; the layout keeps it there.
	 */
	public void setPlacement(short placement) {
		this.placement = placement;
		this.context.markLayoutDirty();
	}

	public void setVisible(boolean visible) {
		// Only a real change asks for a new layout; setPlacement asks every time, even for the
		// same code.
		if (this.flag != visible) {
			this.flag = visible;
			this.context.markLayoutDirty();
		}
	}

	/**
	 * The texts of the legend entries: the names of the series, or of the points of the one
	 * series shown when the legend lists points.
	 */
	public String[] getNames() {
		YAxisModel data = this.context.yAxis;
		// Points are listed only while exactly one series is left; if series came or went since
		// prepareAxes, series titles are used even in mode 1.
		if (this.legendMode == 1 && data.getSeriesCount() == 1) {
			SeriesCollection series = data.getSeries(0);
			String[] names = new String[series.getSeriesCount()];
			for (int i = 0; i < names.length; i++) {
				names[i] = series.getSeriesAt(i).getName();
			}
			return names;
		}
		String[] names = new String[data.getSeriesCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = data.getSeries(i).getTitleText();
		}
		return names;
	}

	public boolean hasCustomPlacement() {
		return this.custom;
	}

	public int getLegendMode() {
		return this.legendMode;
	}

	/**
	 * The legend reads names in the given locale.
	 */
	public void init(BasicLocaleInfo localeInfo) {
		this.localeInfo = localeInfo;
		// Visibility and legend mode are kept; only the placement goes back to an automatic
		// right-hand legend.
		this.placement = 3;
		this.custom = false;
	}

	public BasicLocaleInfo getLocaleInfo() {
		return this.localeInfo;
	}

	/**
	 * Decides before a layout whether the legend lists series or the points of the one series
	 * shown.
	 */
	public void prepareAxes() {
		YAxisModel data = this.context.yAxis;
		// No series, several series, or one series without a group all give mode 0.
		SeriesGroup group = data.getSeriesCount() == 1 ? data.getSeries(0).getParent() : null;
		this.legendMode = group != null && group.varyColors ? 1 : 0;
		invalidateLayout();
	}

	/**
	 * Back to a right-hand legend placed automatically.
	 */
	public void clearAxes() {
		this.placement = 3;
		this.custom = false;
		this.legendMode = 0;
		invalidateLayout();
	}

	public void update() {
		prepareAxes();
	}

	/**
	 * The locale is not copied; each legend keeps the one its own init gave it.
	 */
	public void copyFrom(XAxisModel other) {
		super.copyFrom(other);
		this.flag = other.flag;
		this.custom = other.custom;
		this.placement = other.placement;
		this.legendMode = other.legendMode;
	}
}
