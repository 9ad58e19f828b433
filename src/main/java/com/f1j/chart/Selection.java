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
		// A part of the chart (title, legend, axis) carries its own index; a series or a point is
		// named by the event that addressed it.
		ChartItem item = context.getHitItem();
		index = item instanceof ChartObject ? ((ChartObject) item).getIndex() : context.getPointIndex();
		seriesIndex = context.getSeries() != null ? context.getSeriesId() : -1;
	}

	/**
	 * Selects this selection's element in the render context: the context keeps its hit while
	 * that is still this selection's element, of its type, index and series (shown when the
	 * selection is active), else the stale hit is dropped.
	 */
	public void applyTo(ChartRenderContext context) {
		ChartItem item = context.getHitItem();
		int held = item instanceof ChartObject ? ((ChartObject) item).getIndex() : context.getPointIndex();
		if (type == 0 || context.getType() != type || held != index
				|| (context.getSeries() != null ? context.getSeriesId() : -1) != seriesIndex) {
			context.reset();
			return;
		}
		if (active)
			context.setVisible(true);
	}
}
