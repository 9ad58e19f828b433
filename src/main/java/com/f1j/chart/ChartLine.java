package com.f1j.chart;

/**
 * Lines drawn between the points of a chart group or towards its axis (drop lines, high-low
 * lines, series lines, leader lines of data labels); the line is the inherited line state and is
 * shown while it is on.
 */
public class ChartLine extends FormattedChartObject {
	private final ChartContext2 context;

	ChartLine(ChartContext2 context) {
		this.context = context;
		// A new line starts with no style, so it is hidden until it is turned on.
		this.state.setStyle(LineSettings.STYLE_NONE);
	}

	ChartContext2 getPhContext() {
		return this.context;
	}

	public Format getFormat() {
		return createFormat();
	}

	public boolean isVisible() {
		// Visibility is not stored separately: it is whether the line state differs from its
		// default.
		return isNotDefaultState();
	}

	public void setVisible(boolean visible) {
		setFlag(visible);
	}

	void onChanged() {
		this.context.markChanged(false);
	}
}
