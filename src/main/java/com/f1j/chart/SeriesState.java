package com.f1j.chart;

import com.quavivan.util.SortedArray;

/**
 * What an axis must compute again at its next layout: its values (scale) after the data changed,
 * its tick labels after a format changed. Clearing the axis' cache leaves nothing pending.
 */
public class SeriesState {
	private final ChartSeries axis;
	/**
	 * Axis option of the chart style (setChartFlags bit 0x1000).
	 */
	public boolean showBubbles;
	/**
	 * A new state starts with both flags pending, so the first layout computes values and labels.
	 */
	private boolean valuesDirty = true;
	private boolean labelsDirty = true;

	SeriesState(ChartSeries axis) {
		this.axis = axis;
	}

	public boolean isValuesDirty() {
		return this.valuesDirty;
	}

	public boolean isLabelsDirty() {
		return this.labelsDirty;
	}

	public void copyFrom(SeriesState other) {
		this.showBubbles = other.showBubbles;
		// Only the style option is copied. A copy always recomputes values and labels.
		this.valuesDirty = true;
		this.labelsDirty = true;
	}

	/**
	 * The state holds no fonts, so it adds none to the chart's font list.
	 */
	public void applySorted(SortedArray list) {
	}

	public void clear() {
		this.valuesDirty = false;
		this.labelsDirty = false;
	}

	public void setFlags(boolean values, boolean labels) {
		// OR-ed in, so a false argument never clears a pending flag; only clear does.
		this.valuesDirty |= values;
		this.labelsDirty |= labels;
	}

	public void updateValues() {
		this.valuesDirty = true;
	}

	public void updateLabels() {
		this.labelsDirty = true;
	}
}
