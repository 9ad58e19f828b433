package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.util.Array;

/**
 * A pie of pie series (chart type 10): the split rules of the group (SeriesSettings) select the
 * points that leave the first pie for a second, smaller pie on its right (the selected points).
 * The second pie's size is the settings' limit in percent of the first, the gap between them the
 * settings' scale in percent of the second pie's radius. Its slices are kept in getSlices.
 */
class PieChart extends PieLayout
{
	private final PieChartSeries second = new PieChartSeries(this);

	PieChart(ChartModel2 model)
	{
		super(model);
	}

	PieChartSeries getSlices()
	{
		return second;
	}

	/** A selected point is drawn in the second pie, the others in the first. */
	boolean inPie(int index, boolean inSecond)
	{
		DataPoint point = getDataPoint(index);
		// A missing point is in neither pie.
		return point != null && point.selected == inSecond;
	}

	/**
	 * The first pie takes the left part of the element, the second one the right part, with the
	 * gap between them.
	 */
	void layoutSlices()
	{
		HitRect area = new HitRect();
		area.copyFrom(getChartGroup());
		SeriesSettings split = series.getParent().settings;
		// The rules mark the points of the second pie from the current values.
		split.applyKind();
		int size2 = split.getLimit();
		// The gap is scale percent of the second pie's radius, which is size2 / 2. With limit 75
		// and scale 100 the gap is 37, total 212, and the first pie gets 100/212 of the width.
		int gap = size2 * split.getScale() / 200;
		int total = 100 + gap + size2;
		HitRect first = new HitRect();
		first.set(area.x, area.y, area.width * 100 / total, area.height);
		ChartModel2.toSquare(first);
		copyFrom(first);
		layoutSlices(first, false);
		// The second layout clears slices, so the first pie's slices are kept here and put back
		// afterwards.
		Array kept = new Array(PieSliceData.class);
		for (int i = 0; i < slices.getSize(); i++)
			kept.add(slices.get(i));
		second.clear();
		int left = area.x + area.width * (100 + gap) / total;
		HitRect rest = new HitRect();
		rest.set(left, area.y, area.getRight() - left, area.height);
		ChartModel2.toSquare(rest);
		// The second pie's side is size2 percent of the first pie's, centred in the square left on
		// the right.
		int side = first.width * size2 / 100;
		rest.set(rest.x + (rest.width - side) / 2, rest.y + (rest.height - side) / 2, side, side);
		layoutSlices(rest, true);
		for (int i = 0; i < slices.getSize(); i++)
			second.add(slices.get(i));
		slices.clear();
		for (int i = 0; i < kept.getSize(); i++)
			slices.add(kept.get(i));
	}

	void hitSlice(ChartRenderContext ctx, PieSliceData slice)
	{
		int index = slice.point.getIndex();
		// Indexes outside the items are ignored.
		if (index >= 0 && index < size)
			setHit(ctx, getItem(index));
	}
}
