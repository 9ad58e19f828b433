package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.util.Group;

/**
 * The view a chart is shown in, as the chart view (ChartModel2) sees it: it repaints the rooms the
 * chart marks dirty and lends the chart a painter between paints, so that layout can measure text.
 * The window that shows the chart extends it.
 */
public abstract class ChartViewport
{
	/** The painter lent to the chart; null when none is lent. */
	public Painter painter;

	/** The room of the view the plot is shown in; empty while the view has not laid it out. */
	protected final HitRect plotArea = new HitRect();

	/** The book whose resources and palette the chart uses. */
	public abstract Group getGroup();

	public abstract ChartRenderContext getRenderContext();

	/** Repaints the given room of the view. */
	public abstract void addDirtyRect(HitRect rect);

	/** Repaints the whole view. */
	public abstract void refreshAll();

	/** Marks the view as needing an update of the given kind. */
	public abstract void invalidate(int kind);

	/** A painter for measuring outside a paint; null when the view cannot make one now. */
	protected abstract Painter createPainter();

	public HitRect getPlotArea()
	{
		return plotArea;
	}

	/** The chart was laid out again: the plot's room is repainted. */
	public void refreshPlotArea()
	{
		// A plot area that is not laid out yet is not repainted.
		if (!plotArea.isEmpty())
			addDirtyRect(plotArea);
	}

	public boolean isPainting()
	{
		return painter != null;
	}

	/** Lends the chart a painter; false when none can be had. */
	public boolean acquire()
	{
		// A painter already lent is kept, so createPainter runs only when none is held.
		if (painter == null)
			painter = createPainter();
		return painter != null;
	}

	public void release()
	{
		// This only drops the reference; the next acquire asks the view for a new painter.
		clearPainter();
	}

	public void clearPainter()
	{
		painter = null;
	}
}
