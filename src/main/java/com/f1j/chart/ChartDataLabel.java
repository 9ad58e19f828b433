package com.f1j.chart;

import com.quavivan.util.F1Exception;

/**
 * The data labels of a series or point as the chart model shows them: their text and format and
 * the chart type of the labelled series.
 */
public interface ChartDataLabel
{
	DataLabelFormatState getLabelText();

	Format getFormat();

	void setFormat(Format format) throws F1Exception;

	short getSeriesType();
}
