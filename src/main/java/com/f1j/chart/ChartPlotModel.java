package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.util.Array;

/**
 * A chart element drawn against axes: it keeps one axis group (category and value axis, and a
 * depth axis where there is one) per axis group of the chart model, and hands each series the
 * axes of its group.
 */
abstract class ChartPlotModel extends ChartElement
{
	/**
	 * One entry per axis group of the model, or a single entry when the model has none.
	 */
	private final Array groups = new Array(ChartAxisGroup.class);

	ChartPlotModel(ChartModel2 chart)
	{
		super(chart);
	}

	int getAxisCount()
	{
		return groups.getSize();
	}

	ChartAxisGroup getAxisGroup(int index)
	{
		return (ChartAxisGroup) groups.get(index);
	}

	int getGroupIndex(ChartAxisGroup group)
	{
		return groups.indexOf(group);
	}

	/** The category axis of the axis group the series is plotted on. */
	ChartAxisBase getXAxis(SeriesCollection series)
	{
		return getAxisGroup(getGroupOf(series)).primaryAxis;
	}

	/** The value axis of the axis group the series is plotted on. */
	ChartAxisBase getYAxis(SeriesCollection series)
	{
		return getAxisGroup(getGroupOf(series)).secondaryAxis;
	}

	private int getGroupOf(SeriesCollection series)
	{
		int index = series.getAxisIndex();
		// A series on a group this element lacks falls back to group 0: index 2 with two groups
		// uses group 0.
		return index < groups.getSize() ? index : 0;
	}

	/** The drawing state is kept over the paint of a group's axes and series, clipped to bounds. */
	void beginClip(Painter painter, HitRect bounds)
	{
		// endClip's restore undoes the state set here, so the two calls must pair.
		painter.save();
		painter.drawBoundsOutline(bounds);
	}

	void endClip(Painter painter, HitRect bounds)
	{
		painter.restore();
	}

	/**
	 * Brings the series and the axis groups in line with the model: one group per axis group of
	 * the chart, each taking its value axis from the model's axis info after the category axis.
	 */
	public void update()
	{
		super.update();
		ChartModel3 chart = getChartModel();
		// At least one group, so series of a model with no axis groups still get group 0.
		int count = Math.max(chart.getAxisGroupCount(), 1);
		int size = groups.getSize();
		// Groups already present are kept; only the slots from the old size up get new ones.
		groups.setSize(count, true);
		for (int i = size; i < count; i++)
			groups.set(i, new ChartAxisGroup(host));
		for (int i = 0; i < count; i++)
			getAxisGroup(i).updateAxes(chart.getAxisInfo(i + 1));
	}

	public boolean hasData()
	{
		return getSeriesCount() > 0;
	}

	public void draw(Painter g)
	{
		layoutAxes(g);
		if (hasData())
			paintContentDefault(g);
	}

	/**
	 * Lays out the axis groups: each takes the element's bounds less the room of its axis titles,
	 * then the room of its tick marks and labels; all groups are then put on the plot span they
	 * share, their axis lines moved to where the axes cross, and their labels and bars laid out.
	 */
	private void layoutAxes(Painter g)
	{
		int count = groups.getSize();
		Offset range = host.newOffset();
		// The shared span starts at the widest values; each group's measure adjusts it before any
		// group applies it.
		range.set(Integer.MIN_VALUE, Integer.MAX_VALUE);
		for (int i = 0; i < count; i++)
		{
			ChartAxisGroup group = getAxisGroup(i);
			// A group without a category axis is skipped in both passes.
			if (group.primaryAxis == null)
				continue;
			Rect titles = host.newRect();
			group.layoutAxes(g, titles);
			group.copyFrom(this);
			group.inset(titles);
			// The rect taken from the host is released once the group is inset, before the next
			// group takes one.
			host.releaseRect();
			group.measureAndLayout(g, range);
		}
		// Second pass: a group's bounds depend on the span every group measured, so none can apply
		// it before the first loop ends.
		for (int i = 0; i < count; i++)
		{
			ChartAxisGroup group = getAxisGroup(i);
			if (group.primaryAxis == null)
				continue;
			group.applyBounds(range);
			// The tick labels and the bars between series are laid out on the final axis lines.
			group.preparePaint(g);
		}
		// Pairs the newOffset above; every offset taken must be released.
		host.releaseOffset();
	}

	/**
	 * Places and draws the axis titles of every group, then lets the chart move the ones that
	 * overlap the legend, the chart title or each other.
	 */
	private void paintTitles(Painter g, ChartRenderContext ctx)
	{
		int count = groups.getSize();
		for (int i = 0; i < count; i++)
		{
			ChartAxisGroup group = getAxisGroup(i);
			if (group.primaryAxis == null)
				continue;
			paintTitle(group.primaryAxis, g, ctx);
			paintTitle(group.secondaryAxis, g, ctx);
			if (group.hasTertiary())
				paintTitle(group.tertiaryAxis, g, ctx);
			// Without a painter the titles still take hits, but the overlap layout runs only while
			// painting.
			if (g != null)
			{
				Array primary = host.newArray();
				Array others = host.newArray();
				group.collectItems(primary, true);
				group.collectItems(others, false);
				host.layoutElements(g, primary, others);
				// Releases the two arrays taken just above.
				host.releaseArrays(2);
			}
		}
	}

	private static void paintTitle(ChartAxis axis, Painter g, ChartRenderContext ctx)
	{
		if (axis.label != null && axis.label.isShown())
			axis.label.processInput(g, ctx);
	}

	/**
	 * Paints the frame, then the axes behind the series, the series, their points, the overlay
	 * and the axis tops; without a painter the same passes take the hit of the context.
	 */
	public void processInput(Painter g, ChartRenderContext ctx)
	{
		if (g != null)
			paintSelfFrame(g);
		int count = groups.getSize();
		for (int i = 0; i < count; i++)
			getAxisGroup(i).paintWithBackground(g, ctx);
		// Clipping needs a painter and a first group; without a group nothing is clipped.
		boolean clip = g != null && count > 0;
		if (clip)
			beginClip(g, getAxisGroup(0).bounds);
		processSeries(g, ctx);
		processPoints(g, ctx);
		if (clip)
			endClip(g, getAxisGroup(0).bounds);
		for (int i = 0; i < count; i++)
			getAxisGroup(i).paintWrappers(g, ctx);
		processOverlay(g, ctx);
		for (int i = 0; i < count; i++)
		{
			getAxisGroup(i).paintAxes(g, ctx);
			getAxisGroup(i).paintOverlay(g, ctx);
		}
		paintTitles(g, ctx);
		processExtras(g, ctx);
	}
}
