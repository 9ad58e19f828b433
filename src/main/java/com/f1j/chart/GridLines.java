package com.f1j.chart;

/**
 * The major or minor gridlines of an axis, shown while their line is on.
 */
public class GridLines extends ChartLine {
	/**
	 * Fixed when built, so major and minor gridlines are separate objects.
	 */
	private final boolean major;

	GridLines(ChartContext2 context, boolean major) {
		super(context);
		this.major = major;
	}

	public boolean isMajor() {
		return this.major;
	}
}
