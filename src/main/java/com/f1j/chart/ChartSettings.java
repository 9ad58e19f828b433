package com.f1j.chart;

import com.quavivan.paint.TextFont;

/**
 * Settings the owner of a chart gives it: whether the chart is hidden, the default font of its
 * texts (and that font's index in the owner's font list), and whether the texts scale with the
 * chart.
 */
public class ChartSettings {
	private boolean hidden;
	private TextFont defaultFont;
	private int defaultFontIndex;
	/**
	 * Texts scale with the chart until this is turned off. The font index stays 0 until a font is
	 * set.
	 */
	private boolean autoScaleFont = true;

	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public TextFont getDefaultFont() {
		return this.defaultFont;
	}

	public int getDefaultFontIndex() {
		return this.defaultFontIndex;
	}

	/**
	 * Font and index are only set together, so the index always belongs to this font.
	 */
	public void setDefaultFont(TextFont font, int index) {
		this.defaultFont = font;
		this.defaultFontIndex = index;
	}

	/**
	 * Whether the texts of the chart grow and shrink with the chart.
	 */
	public boolean isAutoScaleFont() {
		return this.autoScaleFont;
	}

	public void setAutoScaleFont(boolean autoScale) {
		this.autoScaleFont = autoScale;
	}
}
