package com.f1j.chart;

/**
 * The floor of a 3-D chart; its fill runs over the whole floor (from 0 to 1).
 */
public class FloorFormat extends ChartSeriesFormat2 {
	FloorFormat(ChartContext2 context) {
		super(context);
	}

	/**
	 * The floor's fill spans the full range, from start 0 to end 1.
	 */
	int getStartIndex() {
		return 0;
	}

	int getEndIndex() {
		return 1;
	}
}
