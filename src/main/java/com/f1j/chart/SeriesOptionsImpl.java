package com.f1j.chart;

/**
 * The default text of a chart (the chart area's format): its font is the one other parts take,
 * so it inherits none.
 */
public class SeriesOptionsImpl extends SeriesOptions {
	SeriesOptionsImpl(ChartContext2 context) {
		super(context);
	}

	/**
	 * Other parts take their font from the default text, so the default text takes none.
	 */
	public boolean isFontInherited() {
		return false;
	}
}
