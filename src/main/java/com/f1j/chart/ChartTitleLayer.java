/*
 * A chart layer that reports itself disabled and has no parent layer. Its font is the context's
 * default font at fixed weight 1, and applyTitle and applyTitleFormat write it into, or read it
 * from, a series format.
 */
package com.f1j.chart;

import com.quavivan.paint.TextFont;

public class ChartTitleLayer extends ChartLayer {
	ChartTitleLayer(ChartContext2 chartContext) {
		super(chartContext);
	}

	public boolean isEnabled() {
		return false;
	}

	TextFont getFontCache() {
		// Reaches the chart context through a cast to ChartSeriesFormat2, so this layer must be of
		// that type at run time.
		return this.toTextFont(this.lookupFont(((ChartSeriesFormat2) this).context.getSettings().getDefaultFont()));
	}

	int getFontIndex() {
		return ((ChartSeriesFormat2) this).context.getSettings().getDefaultFontIndex();
	}

	short getFontWeight() {
		return 1;
	}

	void applyTitle(ChartSeriesFormat format) {
		this.writeFormat(format);
	}

	ChartLayer getParentLayer() {
		return null;
	}

	void applyTitleFormat(ChartSeriesFormat format) {
		this.readFormat(format);
	}
}
