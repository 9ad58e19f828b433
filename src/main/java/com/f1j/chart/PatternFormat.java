package com.f1j.chart;

/**
 * Fill pattern of a chart area: pattern code (0 none, 1 solid, others the hatch patterns), the
 * background and foreground palette indexes and the automatic flag.
 */
public class PatternFormat {
	/**
	 * The defaults are a solid automatic fill with both colors at palette index 0.
	 */
	public short pattern = 1;
	public int backColor;
	public int foreColor;
	public boolean auto = true;

	/**
	 * Clearing leaves no fill and also drops the automatic flag, so isAuto is false afterwards.
	 */
	public void clear() {
		this.pattern = 0;
		this.auto = false;
	}

	/**
	 * A solid fill in the given colors.
	 */
	public void setColors(int background, int foreground) {
		setPattern((short) 1, background, foreground);
	}

	/**
	 * Any explicit pattern turns the automatic flag off.
	 */
	public void setPattern(short pattern, int background, int foreground) {
		this.pattern = pattern;
		this.backColor = background;
		this.foreColor = foreground;
		this.auto = false;
	}

	public boolean isNone() {
		return this.pattern == 0;
	}

	public boolean isAuto() {
		return this.auto;
	}

	public void copyFrom(PatternFormat other) {
		this.pattern = other.pattern;
		this.backColor = other.backColor;
		this.foreColor = other.foreColor;
		this.auto = other.auto;
	}
}
