package com.f1j.chart;

import com.quavivan.util.FormatBase;
import com.quavivan.util.Group;

/**
 * Fill part of a chart format: the cell-style fill (automatic, none, solid or pattern with fore
 * and back colors) plus the chart-only options: inverting the fill for negative values, and
 * textured or gradient fills.
 */
public interface FillFormat extends com.quavivan.paint.FillFormat {
	boolean isAuto();

	void setAuto(boolean auto);

	boolean isVisible();

	void setVisible(boolean visible);

	boolean isSolid();

	void setSolid();

	int getForeColorIndex();

	void setForeColorIndex(int index);

	/**
	 * True when no fill is painted.
	 */
	boolean isNone();

	/**
	 * True when the colors are the automatic ones.
	 */
	boolean isAutoColor();

	/**
	 * Background color as a palette index, as the XML writer formats it.
	 */
	int getBgColor();

	/**
	 * Foreground color as a palette index.
	 */
	int getFgColor();

	/**
	 * Inverting for negative values is a chart-only option, outside the cell-style fill.
	 */
	boolean isInvertNegative();

	void setInvertNegative(boolean invert);

	boolean isSet();

	/**
	 * Takes a property key, including FillEnabledProperty, which fill formats accept beyond the
	 * base fill keys.
	 */
	boolean isUndefined(FormatBase.EProperty property);

	Group getGroup();
}
