package com.f1j.chart;

/**
 * The entry of one point of a series whose points are painted as shapes: the series node, the
 * data point and its value, the place of the point in the series, and the view that shows the
 * point's label (plotArea).
 */
public class SeriesEntry extends ChartSeriesEntry
{
	public int index;
	public Series3DBase plotArea;

	public SeriesEntry(ChartGroupBase group)
	{
		series = group;
	}

	public ChartGroupBase getGroup()
	{
		return (ChartGroupBase) series;
	}

	public boolean hasValue()
	{
		// NaN marks a point without a value; its label then shows no text.
		return !Double.isNaN(value);
	}

	/**
	 * The labels of the point: its own data labels (those of the series when the point is
	 * missing) and the label cells of its series.
	 */
	public LabelSource getLabels()
	{
		// Without a data point, the series' own labels stand in.
		return new LabelSource(point != null ? point.axis : getGroup().view.getAxis(), getGroup().getLabelValues());
	}

	/** The label cell of a point is the one at its place in the series. */
	public int getLabelIndex()
	{
		return index;
	}

	/** The label shows when the point's labels, or those of its series, have content. */
	public boolean isLabelVisible()
	{
		// Content or series labels on either source make the label show.
		return point != null ? (point.axis.hasLabelContent() || point.axis.hasSeriesLabels())
			: (getGroup().view.getAxis().hasLabelContent() || getGroup().view.getAxis().hasSeriesLabels());
	}
}
