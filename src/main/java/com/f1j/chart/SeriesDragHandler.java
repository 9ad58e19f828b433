package com.f1j.chart;

import com.f1j.mvc.ShapeView;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;

/**
 * The region a drag of one point of a series moves: it starts where the mouse went down
 * (setPosition), follows the mouse (setSize) by moving the live outline of the point by the
 * distance from the start, and keeps the outline when the mouse is released (close).
 */
public abstract class SeriesDragHandler implements ChartRegion
{
	protected final ChartMouseTool tool;
	protected final SeriesEntry entry;
	protected int startX;
	protected int startY;
	protected int currentX;
	protected int currentY;

	public SeriesDragHandler(ChartMouseTool tool, SeriesEntry entry)
	{
		this.tool = tool;
		this.entry = entry;
	}

	public void setPosition(int x, int y)
	{
		// Start and current are the same, so the drag distance begins at 0.
		startX = currentX = x;
		startY = currentY = y;
	}

	/** The live outline is projected again, then moved by the distance from the start. */
	public void setSize(int x, int y)
	{
		currentX = x;
		currentY = y;
		ShapeView view = tool.getView();
		Painter g = view.acquirePainter();
		try
		{
			// The outline is projected first, then moved by the distance from the start rather
			// than from the last mouse position, e.g. a start of (10, 10) and a mouse at (15, 8)
			// move it by (5, -2).
			paintMain(g);
			scaleTo(x - startX, y - startY);
		} finally
		{
			// The painter is released even when painting throws.
			view.releasePainter(g);
		}
	}

	/** A moved outline becomes the committed one and is shown. */
	public void close()
	{
		// A drag that changed nothing commits and paints nothing.
		if (!isChanged())
			return;
		// The outline is committed before it is painted.
		commit();
		ShapeView view = tool.getView();
		Painter g = view.acquirePainter();
		try
		{
			paintAlt(g);
		} finally
		{
			view.releasePainter(g);
		}
	}

	/** The id of the series the dragged point belongs to. */
	public int getCount()
	{
		// The name notwithstanding, this is the series id.
		return entry.series.view.getId();
	}

	/** The selection of the dragged point: a data point at its place in the series. */
	protected Selection getSelection()
	{
		// Type 11 is a data point, named by its place in the series.
		return new Selection((short) 11, entry.index);
	}

	/** The label view of the dragged point. */
	protected Series3DBase getView()
	{
		return entry.plotArea;
	}

	/** The bounds of the live outline. */
	protected HitRect getBounds()
	{
		return getMainPath().getBounds();
	}

	public abstract void commit();

	public abstract void paintMain(Painter g);

	public abstract void paintAlt(Painter g);

	public abstract boolean isChanged();

	protected abstract PointArray getMainPath();

	protected abstract void scaleTo(int x, int y);
}
