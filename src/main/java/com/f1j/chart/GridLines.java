package com.f1j.chart;

/**
 * The major or minor gridlines of an axis; their line is the inherited line state, and they are
 * shown while that line is on.
 */
public class GridLines extends FormattedChartObject {
	private final ChartContext2 context;
	private final boolean major;

	GridLines(ChartContext2 context, boolean major) {
		this.context = context;
		this.major = major;
		this.state.setStyle(LineSettings.STYLE_NONE);
	}

	ChartContext2 getPhContext() {
		return this.context;
	}

	public boolean isMajor() {
		return this.major;
	}

	public boolean isVisible() {
		return !this.state.isNone();
	}
}
