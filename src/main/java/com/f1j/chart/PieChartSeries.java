package com.f1j.chart;

import com.quavivan.util.Array;

/**
 * The slices of the second plot of a pie of pie chart: the points the split takes out of the
 * first pie. They are painted and hit-tested apart from the first pie's slices.
 */
public class PieChartSeries extends Array
{
	private final PieChart owner;

	PieChartSeries(PieChart owner)
	{
		super(PieSliceData.class);
		this.owner = owner;
	}

	public PieSliceData getSlice(int index)
	{
		return (PieSliceData) get(index);
	}

	/** True while the second plot has slices to take hits. */
	public boolean needsUpdate()
	{
		return getSize() > 0;
	}

	/** Hit-tests the slices at the point of the context; a hit slice's point becomes the hit. */
	public void refreshFrom(ChartRenderContext context)
	{
		// The walk runs backward and stops at the first hit, so a later slice wins where slices
		// overlap.
		for (int i = getSize(); i-- > 0;)
		{
			PieSliceData slice = getSlice(i);
			if (slice.contains(context.x, context.y))
			{
				owner.hitSlice(context, slice);
				return;
			}
		}
	}
}
