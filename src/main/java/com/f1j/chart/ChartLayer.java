package com.f1j.chart;

import com.quavivan.paint.TextFont;

/**
 * A text layer of a chart: a part whose font, when it has none of its own, comes from its
 * parent layer, and at the end of the chain from the layer's font cache (the chart's default).
 */
public abstract class ChartLayer extends SeriesOptions {
	ChartLayer(ChartContext2 chartContext) {
		super(chartContext);
	}

	abstract ChartLayer getParentLayer();

	abstract TextFont getFontCache();

	abstract int getFontIndex();

	abstract short getFontWeight();

	public TextFont getFont() {
		// A font of the layer's own wins over any inherited one.
		if (hasOwnFont()) {
			return super.getFont();
		}
		ChartLayer parent = getParentLayer();
		// The walk up the parents ends at a layer without a parent, whose cache gives the font.
		return parent != null ? parent.getFont() : getFontCache();
	}

	/**
	 * The font of the chart equal to font, so equal fonts share one object.
	 */
	TextFont lookupFont(TextFont font) {
		return internFont(font);
	}

	/**
	 * A copy of font in the font color of this layer.
	 */
	TextFont toTextFont(TextFont font) {
		// The color is set on a new object, so the font passed in, which may be shared, keeps its
		// own color.
		TextFont copy = new TextFont(font);
		copy.color = getFontColor();
		return copy;
	}

	/**
	 * Writes the layer's frame, font and number format into a format for a dialog.
	 */
	void writeFormat(ChartSeriesFormat format) {
		mergeFormat(format);
	}
}
