package com.f1j.chart;

/**
 * Lays out the slices of the pie series of a pie element once per paint: prepare lays out every
 * series that was not laid out since the last reset, and tells whether any slice came out.
 */
class ChartPainter
{
	private final ChartSubtypeElement element;
	private boolean prepared;
	private boolean content;

	ChartPainter(ChartSubtypeElement element)
	{
		this.element = element;
	}

	/** The series changed: the slices are laid out again at the next paint. */
	void reset()
	{
		prepared = false;
	}

	void prepare()
	{
		// Later calls in the same paint do nothing until reset or finish.
		if (prepared)
			return;
		// content is recomputed from scratch, so a pie emptied since the last paint no longer
		// counts.
		content = false;
		for (int i = 0, n = element.getSeriesCount(); i < n; i++)
		{
			SeriesNode node = element.getSeries(i);
			if (node instanceof PieLayout && node.isVisible())
			{
				PieLayout pie = (PieLayout) node;
				pie.layoutSlices();
				// A pie chart whose slice list holds entries counts as content even when layout
				// gave no slices.
				content |= pie.getSliceCount() > 0
						|| pie instanceof PieChart && ((PieChart) pie).getSlices().getSize() > 0;
			}
		}
		prepared = true;
	}

	boolean hasContent()
	{
		return content;
	}

	/** The paint is over; the next paint lays the slices out again from the model. */
	void finish()
	{
		prepared = false;
	}
}
