package com.f1j.chart;

import com.quavivan.util.FormatBase;

/**
 * Font part of a chart format; auto scale makes the font follow the size of the chart.
 */
public interface FontFormat {
	/**
	 * Key of a chart font property, used to mark it as set or undefined.
	 */
	public static class Property extends FormatBase.EProperty {
		Property() {
		}
	}

	/**
	 * Key of the auto scale flag alone, to test or mark just that property.
	 */
	Property eAutoScale = new Property();

	boolean isAutoScale();

	void setAutoScale(boolean autoScale);

	/**
	 * True when any font property is set on this format.
	 */
	boolean isSet();
}
