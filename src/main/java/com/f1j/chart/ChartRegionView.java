package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.util.Obj;

/**
 * A chart part being dragged by a chart mouse tool: the drag starts at setPosition, each
 * setSize moves the part's rectangle by the distance the mouse went, and close places the part
 * there for good (its layout is no longer automatic).
 */
class ChartRegionView extends Obj implements ChartRegion
{
	private ChartMouseTool tool;
	private ChartObject object;
	private HitRect bounds;
	private int startX;
	private int startY;
	private boolean moved;

	ChartRegionView(ChartMouseTool tool, ChartObject object)
	{
		this.tool = tool;
		this.object = object;
		this.bounds = new HitRect();
		// The drag copy starts at the part's current rectangle; the part itself moves only on
		// close.
		this.bounds.copyFrom(object);
	}

	public void setPosition(int x, int y)
	{
		startX = x;
		startY = y;
		bounds.copyFrom(object);
		moved = false;
	}

	public void setSize(int x, int y)
	{
		// Measured from the part's own position, so each move gives the total offset: a part at
		// 100 dragged from 10 to 25 lands at 115.
		bounds.x = object.x + x - startX;
		bounds.y = object.y + y - startY;
		moved = x != startX || y != startY;
	}

	/** the kind of the part dragged */
	public int getCount()
	{
		return object.getKind();
	}

	public void close()
	{
		// A click without movement leaves the part's layout automatic.
		if (!moved)
			return;
		ChartHost host = tool.getChartHost();
		// The lock is released in finally, even when placing the part throws.
		host.lock();
		try
		{
			LayoutBounds layout = object.getLayoutBounds();
			// A part without layout bounds is only redrawn, not placed.
			if (layout != null)
			{
				object.toChartCoords(bounds, layout);
				object.setAutoPosition(false);
			}
			object.host.invalidate(object, true, true);
		}
		finally
		{
			host.unlock();
		}
	}
}
