package com.f1j.chart;

import com.quavivan.paint.FillFormat;

/**
 * A fill being built from a named pattern and two palette colors; applyTo hands it to
 * the pattern of an area format.
 */
public class FillSpec {
	private FillFormat.Pattern pattern;
	private int backColor;
	private int foreColor;

	public void setPattern(FillFormat.Pattern pattern) {
		this.pattern = pattern;
	}

	public void setBackColorIndex(int index) {
		this.backColor = index;
	}

	public void setForeColorIndex(int index) {
		this.foreColor = index;
	}

	/**
	 * Without a pattern the fill is solid.
	 */
	public void applyTo(PatternFormat target) {
		// Code 1 is used when no pattern was set. Colors never set are passed as 0.
		short code = this.pattern == null ? 1 : this.pattern.getCode();
		target.setPattern(code, this.backColor, this.foreColor);
	}
}
