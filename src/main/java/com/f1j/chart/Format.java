package com.f1j.chart;

import com.quavivan.util.Group;

/**
 * Format of a chart element (series, point, axis, title, legend...): a set of sub-formats for
 * fill, line, marker and data label, plus the fill pattern shortcuts of the cell style.
 */
public interface Format {
	DataLabelFormat dataLabel();

	FillFormat fill();

	LineFormat line();

	MarkerFormat marker();

	NumberFormat number();

	Group getGroup();

	/** The palette of the chart's book, whose colours the format's indexes name. */
	com.quavivan.paint.Palette getPalette();

	/**
	 * Only this pattern setter can throw F1Exception, so callers must handle a rejected pattern.
	 */
	void setPattern(short pattern) throws com.quavivan.util.F1Exception;

	void setPatternAuto(boolean auto);

	void setPatternBG(int color);

	void setPatternFG(int color);
}
