package com.f1j.chart;

/**
 * A title of the chart or of an axis: its text format (SeriesOptions), whether it shows a text
 * (the text itself is the chart's title cell or the axis' title cell) and whether its frame is
 * sized to the text.
 */
public class ChartTitle extends SeriesOptions {
	private boolean hasText;
	/**
	 * A new title sizes its frame to its text.
	 */
	private boolean autoSize = true;

	ChartTitle(ChartContext2 context) {
		super(context);
	}

	public boolean hasText() {
		return this.hasText;
	}

	public void setHasText(boolean hasText) {
		// Each change invalidates the layout, so the title's room is worked out again.
		this.hasText = hasText;
		invalidateLayout();
	}

	public boolean isAutoSize() {
		return this.autoSize;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
		invalidateLayout();
	}

	/**
	 * A title without text is empty whatever its format.
	 */
	public boolean isEmpty(boolean automatic) {
		// Without text, the format is not consulted at all.
		return !this.hasText || super.isEmpty(automatic);
	}

	public void copyFrom(ChartTitle other) {
		super.copyFrom(other);
		this.hasText = other.hasText;
		this.autoSize = other.autoSize;
	}
}
