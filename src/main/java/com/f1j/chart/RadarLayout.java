package com.f1j.chart;

import com.quavivan.paint.HitRect;

/**
 * The slices of a doughnut series (chart type 7): the series of the group are drawn as rings,
 * the first innermost, around a hole whose size is the group's doughnut percent of the whole.
 */
class RadarLayout extends PieLayout
{
	private final HitRect hole = new HitRect();

	RadarLayout(ChartModel2 model)
	{
		super(model);
	}

	/**
	 * The ring of this series: the rings share the room outside the hole equally, the series of
	 * index 0 being the innermost.
	 */
	void layoutSlices()
	{
		HitRect pie = getPieBounds(new HitRect());
		SeriesGroup group = series.getParent();
		// At least one ring, so the division below never divides by zero; the index is clamped to
		// the last ring.
		int rings = Math.max(group.getVisibleCount(), 1);
		int index = Math.min(getSeriesIndex(), rings - 1);
		int radius = pie.width / 2;
		// E.g. width 200 gives radius 100; doughnut 50 gives a hole of 50; two rings get 25 each,
		// so index 1 spans 75 to 100.
		int holeRadius = radius * group.getDoughnutPercent() / 100;
		int ring = (radius - holeRadius) / rings;
		int outer = holeRadius + ring * (index + 1);
		int inner = outer - ring;
		int cx = pie.x + radius;
		int cy = pie.y + radius;
		pie.set(cx - outer, cy - outer, outer * 2, outer * 2);
		hole.set(cx - inner, cy - inner, inner * 2, inner * 2);
		copyFrom(pie);
		layoutSlices(pie, false);
		// Every slice keeps the inner radius of this ring.
		for (int i = 0; i < getSliceCount(); i++)
			getSlice(i).hole = inner;
	}

	public void hitPoints(ChartRenderContext ctx)
	{
		// A click inside this ring's inner circle hits none of its slices.
		if (!hole.contains(ctx.x, ctx.y))
			super.hitPoints(ctx);
	}
}
