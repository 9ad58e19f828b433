package com.f1j.chart;

/**
 * The line look a chart object keeps: dash style code as a cell border's (1 solid, 255 no
 * line), palette color index, weight in twips, automatic flag and shadow. A series state also keeps an enabled flag and a
 * display level; it is on unless it is enabled with level 0.
 */
public class LineSettings {
	public static final int STYLE_NONE = 255;

	private int style;
	private int color;
	private int weight;
	private boolean auto = true;
	private boolean shadow;
	private boolean set;
	private boolean enabled;
	private int level;

	/**
	 * Back to an automatic solid line with nothing set.
	 */
	public void clearSetting() {
		// Clears the look only. enabled and level keep their values.
		style = 0;
		color = 0;
		weight = 0;
		auto = true;
		shadow = false;
		set = false;
	}

	public void copyFrom(LineSettings other) {
		style = other.style;
		color = other.color;
		weight = other.weight;
		auto = other.auto;
		shadow = other.shadow;
		set = other.set;
		enabled = other.enabled;
		level = other.level;
	}

	/**
	 * Marks the look as set. Shadow, enabled and level are left alone.
	 */
	public void set(int style, int color, int weight, boolean auto) {
		this.style = style;
		this.color = color;
		this.weight = weight;
		this.auto = auto;
		set = true;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
		set = true;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		// A given color ends automatic coloring. Only set or clearSetting turn it back on.
		auto = false;
		set = true;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
		set = true;
	}

	public boolean isAuto() {
		return auto;
	}

	public boolean isNone() {
		return style == STYLE_NONE;
	}

	public boolean isHidden() {
		return isNone();
	}

	/**
	 * Hiding sets the no-line style; showing again turns a hidden line back to solid.
	 */
	public void setHidden(boolean hidden) {
		if (hidden)
			setStyle(STYLE_NONE);
		else if (isNone())
			setStyle(1);
	}

	public boolean hasShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
		set = true;
	}

	public boolean isSet() {
		return set;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * A state that is not enabled is always on. An enabled one is off at level 0 or below.
	 */
	public boolean isOn() {
		return !enabled || level > 0;
	}
}
