package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.PathLink;
import com.quavivan.paint.Painter;
import com.quavivan.util.Array;

/**
 * The view of one series of a chart element: it is bound to the series model (view/series, the
 * same object seen through its interface and its class) and keeps one item per data point. The
 * renderers of each chart type extend it; the plain node is what an element hands out for a series
 * id it does not hold.
 */
public class SeriesNode extends HitRect
{
	public ChartModel2 model;
	public SeriesCollectionView view;
	public SeriesCollection series;
	public int size;
	protected Array items;
	static Class itemClass;

	public SeriesNode()
	{
		// The item class is loaded once and cached for all nodes.
		items = new Array(itemClass == null ? (itemClass = ChartElement.loadClass("com.f1j.chart.ChartSeriesItem")) : itemClass);
	}

	public SeriesNode(ChartModel2 model)
	{
		this();
		this.model = model;
	}

	public void setView(SeriesCollectionView view)
	{
		this.view = view;
		// The view must also be a SeriesCollection, as it is cast here.
		series = (SeriesCollection)view;
	}

	/** A node shows views of the chart type it was made for. */
	public boolean matches(SeriesCollectionView other)
	{
		return view.getParentType() == other.getParentType();
	}

	public boolean bindView(SeriesCollectionView other)
	{
		// A node with no view binds nothing.
		return view != null && matches(other);
	}

	public void attach(SeriesCollectionView other)
	{
		// The view is set before update, which reads the points through series.
		setView(other);
		update(other);
	}

	/** Keeps one item per point of the series, each bound to its data point. */
	public void update(SeriesCollectionView other)
	{
		size = other.getDataPointCount();
		items.setSize(size, true);
		for (int i = 0; i < size; i++)
		{
			ChartSeriesItem item = getItem(i);
			// Existing items are kept and only bound to their new point; missing ones are made.
			if (item == null)
			{
				item = createPointModel();
				items.set(i, item);
			}
			item.point = (DataPoint)series.get(i);
		}
	}

	/** The item of one point; renderers that keep more per point make their own kind. */
	public ChartSeriesItem createPointModel()
	{
		return new ChartSeriesItem(this);
	}

	public int getSize()
	{
		return size;
	}

	public int getItemCount()
	{
		return size;
	}

	public ChartSeriesItem getItem(int index)
	{
		return (ChartSeriesItem)items.get(index);
	}

	public boolean isVisible()
	{
		return view != null && !view.isHidden();
	}

	public DataPoint getDataPoint(int index)
	{
		return getItem(index).point;
	}

	/** The group (chart type group) the series belongs to. */
	public SeriesGroupView getSeriesGroup()
	{
		return view.getOwnerRef();
	}

	/** The series paints inside the bounds of its chart element. */
	public HitRect getClipBounds()
	{
		// The chart element itself is the clip rectangle.
		return getChartGroup();
	}

	public int getSeriesIndex()
	{
		return view.getIndexInOwner();
	}

	/** The entry of a point: the series, the data point and its value. */
	public ChartSeriesEntry getEntry(int index)
	{
		ChartSeriesEntry entry = new ChartSeriesEntry();
		entry.set(this, view.getKey(index));
		return entry;
	}

	/** Widens the bounds by the room of the series and of each point item. */
	public void updateBounds(HitRect bounds)
	{
		// Empty rectangles are skipped, so a zero-size item does not pull the bounds towards its
		// position.
		if (!isEmpty())
			bounds.union(this);
		for (int i = 0; i < size; i++)
		{
			ChartSeriesItem item = getItem(i);
			if (!item.isEmpty())
				bounds.union(item);
		}
	}

	/** Paints the series under a path link owned by it, so the painted shapes find their series. */
	public void addToPath(Painter g)
	{
		// beginPaint and endPaint bracket the paint so the link is set before any shape is
		// painted.
		beginPaint(g);
		paintBody(g);
		endPaint(g);
	}

	void beginPaint(Painter g)
	{
		PathLink path = PathLink.create((short)102);
		path.setOwner(this);
		g.setPath(path);
	}

	void endPaint(Painter g)
	{
		g.advancePath();
	}

	/** Trend lines and error bars are laid out over the points only once the series has some. */
	public boolean hasEnoughPoints()
	{
		return size > 0;
	}

	/** The chart element that holds this series. */
	ChartElement getChartGroup()
	{
		return model.getElement();
	}

	public void handleTracker(ChartTracker tracker)
	{
		tracker.copyFrom(this);
	}

	public void paintBack(Painter g)
	{
	}

	public void paintBody(Painter g)
	{
		for (int i = 0; i < size; i++)
			getItem(i).paint(g);
	}

	public void paintFront(Painter g)
	{
	}

	public void paintOverlay(Painter g)
	{
	}

	/** Frames the points that are highlighted. */
	public void paintHighlight(Painter g)
	{
		for (int i = 0; i < size; i++)
		{
			ChartSeriesItem item = getItem(i);
			// Items without a data point are never framed.
			if (item.point != null && item.point.highlighted)
				g.drawRectSolid(item.x, item.y, item.width, item.height);
		}
	}

	public void processExtras(Painter g, ChartRenderContext ctx)
	{
	}

	public void hitSeries(ChartRenderContext ctx)
	{
		if (contains(ctx.x, ctx.y))
			ctx.setSeries(this);
	}

	/** The last point item under the cursor wins, as it is painted on top. */
	public void hitPoints(ChartRenderContext ctx)
	{
		// Items are searched from the last one back.
		for (int i = size; i-- > 0;)
		{
			if (getItem(i).contains(ctx.x, ctx.y))
			{
				setHit(ctx, getItem(i));
				return;
			}
		}
	}

	/** The item was hit: the context takes this series and the entry of the item's point. */
	void setHit(ChartRenderContext ctx, ChartSeriesItem item)
	{
		ctx.setSeries(this);
		// The item must belong to this node, as its index is looked up among the node's items.
		ctx.setEntry(getEntry(items.indexOf(item)));
	}

	public void hitOverlay(ChartRenderContext ctx)
	{
	}
}
