package com.f1j.chart;

/**
 * The chart title; the axis titles belong to their axes. Before a layout the title takes over
 * whether the chart has a title text.
 */
public class ChartTitles extends ChartTitle {
	ChartTitles(ChartContext2 context) {
		super(context);
	}

	/**
	 * The title shows a text when the chart's data has a title cell.
	 */
	public void prepareTitles() {
		ChartDataSource source = this.context.getDataSource();
		// With no data source, or a source without a title cell, the title shows no text.
		setHasText(source != null && source.getTitleCell() != null);
	}

	public void copyFrom(ChartTitles other) {
		super.copyFrom(other);
	}
}
