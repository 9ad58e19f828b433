package com.f1j.chart;

import com.quavivan.util.F1Exception;

/**
 * One entry of a chart legend as ChartModel edits it: the text format of the entry's name (its
 * own, made from the legend's on first change) and its removal from the legend. The entry is the
 * legend view of a series, or of a point when the legend lists points; a removed entry stays
 * hidden in the legend's list, so it can be shown again.
 */
public class ChartLegendEntry
{
	private final TrendLineRenderer view;

	public ChartLegendEntry(TrendLineRenderer view)
	{
		this.view = view;
	}

	public TrendLineRenderer getView()
	{
		return view;
	}

	public Format getFormat() throws F1Exception
	{
		return view.getTextFormat().getFormat();
	}

	public void setFormat(Format format) throws F1Exception
	{
		view.getTextFormat().setFormat(format);
		// Both the entry's layout and the chart layout are marked stale, so the legend is measured
		// again with the new format.
		view.invalidateLayout();
		view.legend.context.markLayoutDirty();
	}

	/** Hides the entry; the legend is laid out again without it. */
	public void remove()
	{
		// Only the visible flag changes; the entry stays in the legend's list, so it can be shown
		// again.
		view.visible = false;
		view.invalidateLayout();
		view.legend.context.markLayoutDirty();
	}
}
