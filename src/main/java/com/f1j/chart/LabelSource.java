package com.f1j.chart;

/**
 * Where the labels of a series or a point come from: the data labels that hold their format, and
 * the label cells of the series' points.
 */
public class LabelSource
{
	private final DataLabels labels;
	private final LabelValues values;

	public LabelSource(DataLabels labels, LabelValues values)
	{
		this.labels = labels;
		this.values = values;
	}

	public LabelValues getValues()
	{
		return values;
	}

	/** The text format of the labels. */
	public ChartSeriesFormat2 getFormat()
	{
		// Read from the labels on each call, so changes to their text format show here.
		return labels.getTextFormat();
	}

	public DataLabels getLabels()
	{
		return labels;
	}
}
