package com.f1j.chart;

/**
 * The title of an axis; its text is the title cell of that axis.
 */
public class SeriesTitle extends ChartTitle {
	/**
	 * The axis this title belongs to, fixed for the title's life.
	 */
	public final ChartSeries parentAxis;

	SeriesTitle(ChartContext2 context, ChartSeries parentAxis) {
		super(context);
		this.parentAxis = parentAxis;
	}
}
