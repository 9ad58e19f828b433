package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.util.Array;

/**
 * The slices of a pie series (chart type 6): each point takes its share of 360 degrees, going
 * clockwise from twelve o'clock turned by the start angle of its group, in the largest square of
 * the element's bounds. An exploded point is moved out from the centre by its explosion, in
 * percent of the radius.
 */
class PieLayout extends SeriesNode
{
	/** One PieSliceData per point, in point order; skipped and empty points have none. */
	final Array slices = new Array(PieSliceData.class);

	/** The split and label rules of the pie's group; set when the series is bound. */
	SeriesSettings settings;

	/** The room the labels of the pie are laid out in, and the gap kept from the pie. */
	final LabelRoom layoutBounds = new LabelRoom();

	/**
	 * The room around a pie that its labels may take: a label is placeable while its main range
	 * (along the side of the pie) stays inside the room's.
	 */
	static class LabelRoom extends HitRect
	{
		int gap;

		boolean isPlaceable(HitRect label)
		{
			// Both ends are inclusive: a label ending exactly at the room's end is still
			// placeable.
			return label.mainStart >= mainStart && label.mainEnd() <= mainEnd();
		}
	}

	PieLayout(ChartModel2 model)
	{
		super(model);
	}

	/**
	 * Keeps one label item per point: the items of a pie are the labels of its slices.
	 */
	public void update(SeriesCollectionView other)
	{
		size = other.getDataPointCount();
		// Items grow or shrink to the point count. Existing label items are kept, so their
		// placement survives an update.
		items.setSize(size, true);
		for (int i = 0; i < size; i++)
		{
			ChartSeriesItem item = getItem(i);
			if (!(item instanceof PieLabelItem))
			{
				// A new label starts at angle 0 with its anchor at the origin until layoutSlices
				// sets them.
				item = new PieLabelItem((short) 9, 0, 0, 0);
				item.owner = this;
				items.set(i, item);
			}
			item.point = (DataPoint) series.get(i);
		}
		settings = series.getParent().settings;
	}

	/**
	 * A pie shows its first series alone, as the chart XML keeps one series of a pie; the rings of
	 * a doughnut show them all.
	 */
	public boolean isVisible()
	{
		// Only parent type 6 is held to its first series; other types show every series.
		return super.isVisible() && (view.getParentType() != 6 || getSeriesIndex() == 0);
	}

	public int getPointCount()
	{
		return view.getDataPointCount();
	}

	/** The angle, clockwise from twelve o'clock, the first slice starts at. */
	public int getStartAngle()
	{
		return series.getParent().getStartAngle();
	}

	/**
	 * The values of the slices, the same ones SeriesSettings.computeSliceTotal totals for the
	 * same flag.
	 */
	public PointList getPoints(boolean autoSpread)
	{
		// The flag is passed inverted.
		return series.getErrorBars(!autoSpread);
	}

	/** The labels changed size: the plot is laid out again. */
	public void refreshLayout()
	{
		model.invalidatePlot();
	}

	/** The square the pie is drawn in: the element's bounds, squared and centred. */
	HitRect getPieBounds(HitRect bounds)
	{
		bounds.copyFrom(getChartGroup());
		ChartModel2.toSquare(bounds);
		return bounds;
	}

	/** The total of the values of the points that are shown. */
	double getTotal()
	{
		double total = 0;
		for (int i = 0; i < size; i++)
		{
			DataPoint point = getDataPoint(i);
			if (point != null && !point.isSkipped())
				total += Math.abs(point.getValue());
		}
		return total;
	}

	/** Lays the slices out in the pie bounds; the node's own bounds become the pie's. */
	void layoutSlices()
	{
		HitRect pie = getPieBounds(new HitRect());
		copyFrom(pie);
		layoutSlices(pie, false);
	}

	/** True when the point at index is drawn in the pie (second: in the second pie). */
	boolean inPie(int index, boolean second)
	{
		return !second;
	}

	/** Lays out the slices of the points of the pie (second: of the second pie) around pie. */
	void layoutSlices(HitRect pie, boolean second)
	{
		slices.clear();
		double total = 0;
		for (int i = 0; i < size; i++)
		{
			DataPoint point = getDataPoint(i);
			if (point != null && !point.isSkipped() && inPie(i, second))
				total += Math.abs(point.getValue());
		}
		// A zero total leaves no slices and avoids dividing by zero; slices was already cleared
		// above.
		if (total <= 0)
			return;
		// The slice angles run clockwise from three o'clock; the first slice starts at twelve
		// o'clock turned by the start angle of the group.
		double angle = series.getParent().getStartAngle() - 90;
		for (int i = 0; i < size; i++)
		{
			DataPoint point = getDataPoint(i);
			if (point == null || point.isSkipped() || !inPie(i, second))
				continue;
			double sweep = 360 * Math.abs(point.getValue()) / total;
			// Each start is rounded from the running exact angle, so rounding does not add up
			// across slices. Three equal values start at -90, 30 and 150.
			int start = (int) Math.round(angle);
			int whole = (int) Math.round(sweep);
			HitRect shape = new HitRect();
			shape.copyFrom(pie);
			int explosion = point.getExplosion();
			if (explosion > 0)
			{
				// The slice moves out along its middle angle by explosion percent of the radius.
				double middle = Math.toRadians(angle + sweep / 2);
				int radius = pie.width / 2;
				// Example: radius 50 and explosion 20 move a slice whose middle is at 0 degrees 10
				// units right. The casts truncate toward zero.
				shape.translate((int) (Math.cos(middle) * radius * explosion / 100),
						(int) (Math.sin(middle) * radius * explosion / 100));
			}
			slices.add(new PieSliceData(point, shape, start, whole));
			// The label points at the middle of the slice's edge; its angle is counted from
			// twelve o'clock.
			double middle = Math.toRadians(angle + sweep / 2);
			// The anchor lies on the edge of the moved ellipse, so it follows an exploded slice.
			int rx = shape.width / 2, ry = shape.height / 2;
			((PieLabelItem) getItem(i)).setAngle(angle + 90 + sweep / 2,
					shape.x + rx + (int) (Math.cos(middle) * rx), shape.y + ry + (int) (Math.sin(middle) * ry));
			angle += sweep;
		}
	}

	int getSliceCount()
	{
		return slices.getSize();
	}

	PieSliceData getSlice(int index)
	{
		return (PieSliceData) slices.get(index);
	}

	/** Each slice takes its point's format; an automatic fill varies by point, as a pie's does. */
	public void paintBody(Painter g)
	{
		for (int i = 0, n = slices.getSize(); i < n; i++)
		{
			PieSliceData slice = getSlice(i);
			ChartSeriesFormat2 format = slice.point.hasOwnFormat() ? slice.point.getFormatState() : series.model;
			// An automatic fill is picked by point index, so each slice gets its own color.
			int color = format.fill.isAuto() ? ChartValidator.getPaletteColor(slice.point.getIndex(), false) : format.fill.getForeColorIndex();
			g.setFillColor(1, color, color);
			g.setLineColorIndex(format.line.isAuto() ? Palette.SYSTEM_FOREGROUND : format.line.getColor());
			slice.paintSlice(g);
		}
	}

	/** The slice under the cursor: the point is inside the ellipse and within the slice's angles. */
	public void hitPoints(ChartRenderContext ctx)
	{
		for (int i = slices.getSize(); i-- > 0;)
		{
			PieSliceData slice = getSlice(i);
			if (slice.contains(ctx.x, ctx.y))
			{
				int index = slice.point.getIndex();
				// A hit outside the items still ends the search.
				if (index >= 0 && index < size)
					setHit(ctx, getItem(index));
				return;
			}
		}
	}
}
