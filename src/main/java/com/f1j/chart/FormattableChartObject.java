/*
 * Contract for chart objects whose line settings can be read, cleared, switched on or off, and
 * exchanged through a Format.
 */
package com.f1j.chart;

import com.quavivan.util.F1Exception;

public abstract interface FormattableChartObject
{
	abstract void clearSetting();

	abstract Format createFormat();

	abstract LineSettings getState();

	abstract boolean isNotDefaultState();

	abstract void setFormat(Format format) throws F1Exception;

	abstract void setFlag(boolean flag);
}
