package com.f1j.chart;

/**
 * Whether a series format is defined by the user and which palette color it takes; an automatic
 * format takes the color of its series slot.
 */
public class FormatAttributes {
	private boolean defined;
	private boolean auto = true;
	private int colorIndex;

	public boolean isDefined() {
		return this.defined;
	}

	public void setDefined(boolean defined) {
		this.defined = defined;
	}

	public boolean isAuto() {
		return this.auto;
	}

	public int getColorIndex() {
		return this.colorIndex;
	}

	/**
	 * Picking a color by hand ends the automatic color. Only copyFrom can turn auto back on.
	 */
	public void setColorIndex(int index) {
		this.colorIndex = index;
		this.auto = false;
	}

	public void copyFrom(FormatAttributes other) {
		this.defined = other.defined;
		this.auto = other.auto;
		this.colorIndex = other.colorIndex;
	}
}
