package com.f1j.chart;

/**
 * The frame look of a chart object as its painting sees it: the border line (with its shadow)
 * and the fill pattern of the area inside it.
 */
public class ChartPalette extends AreaFormat
{
	public LineSettings getBorder()
	{
		// Returns the object's own settings, so changes to them apply directly.
		return line;
	}

	public PatternFormat getFill()
	{
		return pattern;
	}
}
