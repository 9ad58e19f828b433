package com.f1j.chart;

/**
 * Numeric conversions of chart settings read from files.
 */
public class ChartMath {
	/**
	 * The height of a 3-D chart in percent of its width, as the 3-D view keeps it: 5 to 500.
	 */
	public static int toHeightRatio(int percent) {
		// Out-of-range values are clamped: 2 gives 5, 800 gives 500.
		return Math.max(5, Math.min(500, percent));
	}
}
