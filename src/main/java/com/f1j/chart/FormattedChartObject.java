/*
 * Base for chart objects whose whole format is one LineSettings state. createFormat copies that
 * state into a new ChartSeriesFormat. setFormat runs the reverse path: it converts the incoming
 * format's values to indexes, copies its line format into the state, then calls onChanged.
 * onChanged does nothing here, so a subclass overrides it to react to changes.
 */
package com.f1j.chart;

import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

public abstract class FormattedChartObject extends Obj implements FormattableChartObject {
	public LineSettings state;

	FormattedChartObject() {
		this.state = new LineSettings();
	}

	abstract ChartContext2 getPhContext();

	public void copyFrom(FormattedChartObject other) {
		this.state.copyFrom(other.state);
	}

	public void clearSetting() {
		this.setFlag(false);
	}

	public Format createFormat() {
		ChartSeriesFormat format = new ChartSeriesFormat(this.getPhContext());
		this.applyState(format);
		return format;
	}

	public LineSettings getState() {
		return this.state;
	}

	public boolean isFullyFormatted() {
		return this.state.isNone() && this.isZeroFlagC() && this.isZeroFlagA();
	}

	public boolean isFullyDefault() {
		return this.state.isAuto() && this.isZeroFlagC() && this.isZeroFlagA();
	}

	public boolean isZeroFlagA() {
		return this.state.getWeight() == 0;
	}

	public boolean isZeroFlagC() {
		return this.state.getStyle() == 0;
	}

	public boolean isNotDefaultState() {
		return !this.state.isNone();
	}

	/**
	 * The object is there (drawn) while its line is on.
	 */
	public boolean isPresent() {
		return this.isNotDefaultState();
	}

	/**
	 * The object's format is empty while its line is automatic (nothing was set on it).
	 */
	public boolean isEmpty() {
		return this.state.isAuto();
	}

	public void setFormat(Format format) throws F1Exception {
		ChartSeriesFormat seriesFormat = (ChartSeriesFormat) format;
		// Values are turned into indexes before readState copies the line format, so the stored
		// state holds index form.
		seriesFormat.values2Indexes();
		this.readState(seriesFormat);
		this.onChanged();
	}

	public void setFlag(boolean flag) {
		// Only a real change is written: true stores style 1 and false stores style 255, and
		// onChanged runs only when isNotDefaultState differed from the flag, so repeating a call
		// does nothing.
		if (this.isNotDefaultState() != flag) {
			this.state.setStyle(flag ? 1 : 255);
			this.onChanged();
		}

	}

	void resetColor() {
		this.state.set(255, 0, 0, false);
	}

	void onChanged() {
	}

	void applyState(ChartSeriesFormat format) {
		format.lineFormat.setFrom(this.state);
	}

	void readState(ChartSeriesFormat format) {
		format.lineFormat.copyTo(this.state);
	}
}
