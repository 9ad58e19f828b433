package com.f1j.chart;

/**
 * What is selected in a chart, kept apart from the chart so it can be read, changed and put back
 * (setSelection, or after the chart view was rebuilt). The type is the selection type code
 * (0 nothing, 1 chart, 3 axis title... 5 axis, 9 series, 11 data point, 19 trend line, 22 legend
 * entry, 23 error bars); the index names the element of that type, and a trend line also keeps
 * the index of its series.
 */
public class Selection {
	private short type;
	private int index;
	private int seriesIndex = -1;
	private boolean active;

	public Selection() {
	}

	public Selection(short type) {
		this.type = type;
	}

	public Selection(short type, int index) {
		this.type = type;
		this.index = index;
	}

	public short getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public int getTrendLineSeriesIndex() {
		return seriesIndex;
	}

	public void setTrendLineSeriesIndex(int seriesIndex) {
		this.seriesIndex = seriesIndex;
	}

	/**
	 * True when applying the selection should also make the element the active one.
	 */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Back to no selection.
	 */
	public void clear() {
		type = 0;
		index = 0;
		seriesIndex = -1;
		active = false;
	}

	/**
	 * Takes the selection the render context holds.
	 */
	public void copyFrom(ChartRenderContext context) {
		type = context.getType();
		index = context.getIndex();
		seriesIndex = context.getSeriesIndex();
	}

	/**
	 * Selects this selection's element in the render context.
	 */
	public void applyTo(ChartRenderContext context) {
		context.select(type, index, seriesIndex, active);
	}
}
