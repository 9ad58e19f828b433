package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rgn;
import com.quavivan.util.Array;
import com.quavivan.util.F1Exception;

/**
 * The state of one pass over the chart elements that is driven by a point rather than a painter:
 * the hit test of the cursor (x, y), the item that was hit and so selected, and the events routed
 * to the elements (9 asks for a series, 10 tracks it, 11 asks for a point entry). The hit item is
 * also the chart's selection: its type (kind) and model object are read by the chart model.
 */
public class ChartRenderContext
{
	public int x;
	public int y;

	private ChartHost        host;
	private boolean          hitTest;
	private short            mode;
	private ChartObject      target;
	private ChartItem        hitItem;
	private ChartElement     handler;
	private boolean          pending;
	private boolean          visible;
	private boolean          highlight = true;
	private boolean          tracking;
	private int              eventType;
	private int              seriesId;
	private int              pointIndex;
	private SeriesNode               series;
	private ChartSeriesEntry entry;
	private double           value;
	private ChartTracker     tracker;
	private SeriesRendererBase selected;

	public ChartRenderContext(ChartHost host)
	{
		this.host = host;
	}

	/**
	 * Starts a hit test at (x, y) with nothing hit yet; the chart view then locates the item
	 * under the point.
	 */
	public void hitTest(int x, int y, short mode)
	{
		// Reset first, so no hit from an earlier test carries over into this one.
		reset();
		this.x     = x;
		this.y     = y;
		this.mode  = mode;
		hitTest    = true;
	}

	public boolean isHitTest()
	{
		return hitTest;
	}

	/**
	 * A hit test over the whole plane is claimed by the model that already holds the hit, so it
	 * is not processed again.
	 */
	public boolean claims(ChartModel2 model)
	{
		// A context with nothing hit claims no model.
		return target != null && target.host == model;
	}

	/**
	 * Records the object under the point. A change of the hit item leaves the context pending
	 * until it is shown.
	 */
	public void setTarget(ChartObject object)
	{
		// Setting the same object again leaves pending as it was.
		if (object != target)
			pending = true;
		target  = object;
		// target and hitItem always change together here.
		hitItem = object;
	}

	public ChartItem getHitItem()
	{
		return hitItem;
	}

	/** The tip shown for the hit: the name of the item under the point, or null over nothing. */
	public String getTipText()
	{
		return hitItem != null ? hitItem.getName() : null;
	}

	/**
	 * 1 when the item hit can be moved on its own, 0 when nothing movable is under the point.
	 */
	public short getHitType()
	{
		return (short) (hitItem != null && hitItem.isDetached() ? 1 : 0);
	}

	/**
	 * The selection type: 9 or 11 for the series or point the model asked for last (events 9 and
	 * 11), 11 for a point the mouse hit, else the kind of the hit item, 0 when nothing is selected.
	 */
	public short getType()
	{
		// Order matters: an asked-for series wins over a point, and a point over the hit item;
		// with no event, a point found by the hit test counts.
		if (eventType == 9 && series != null)
			return 9;
		if ((eventType == 11 || eventType == 0) && entry != null && entry.point != null)
			return 11;
		return hitItem != null ? hitItem.getKind() : 0;
	}

	/** The model object of the selection: the series' view, the data point, or the hit item's. */
	public Object getObject()
	{
		switch (getType())
		{
		case 9:
			// getType gives 9 only with a series set, so series is not null here.
			return series.view;
		case 11:
			// getType gives 11 only when entry and its point are set.
			return entry.point;
		}
		return hitItem != null ? hitItem.getModelRef() : null;
	}

	/** The format of the selection: the series', the data point's or the hit item's. */
	public Format getFormat() throws F1Exception
	{
		switch (getType())
		{
		case 9:
			return series.view.createFormat();
		case 11:
			return entry.point.getFormat();
		}
		return hitItem.getFormat();
	}

	public void setFormat(Format format) throws F1Exception
	{
		switch (getType())
		{
		case 9:
			series.view.setFormat(format);
			return;
		case 11:
			entry.point.setFormat(format);
			return;
		}
		hitItem.setFormat(format);
	}

	/** The index of the selected series (of the selected point's series), -1 when none is. */
	public int getSeriesIndex()
	{
		return series != null ? series.getSeriesIndex() : -1;
	}

	/** True when the selected part was moved or sized by hand. */
	public boolean isManualLayout()
	{
		// Only a ChartObject can have layout bounds; other items count as automatic.
		LayoutBounds bounds = hitItem instanceof ChartObject ? ((ChartObject) hitItem).getLayoutBounds() : null;
		return bounds != null && !bounds.isAutomatic();
	}

	/** Gives the selected part back its automatic position and size. */
	public void resetLayout()
	{
		if (isManualLayout())
		{
			ChartObject object = (ChartObject) hitItem;
			object.setAutoPosition(true);
			object.setAutoSize(true);
			// invalidate has the part laid out again at its automatic place.
			object.invalidate();
		}
	}

	/** Resets the selected item to its automatic look. */
	public void clear()
	{
		if (hitItem != null)
			hitItem.reset();
	}

	/** Drops the hit and ends the hit test. */
	public void reset()
	{
		// x, y, highlight, tracking, the tracker, the event's series id and point index, and the
		// value are kept.
		hitTest  = false;
		target   = null;
		hitItem  = null;
		selected = null;
		handler  = null;
		pending  = false;
		visible  = false;
		mode     = 0;
		eventType = 0;
		series   = null;
		entry    = null;
	}

	public boolean isPending()
	{
		return pending;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
		// Showing clears pending; hiding does not set it again.
		if (visible)
			pending = false;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setHighlight(boolean highlight)
	{
		this.highlight = highlight;
	}

	public boolean isHighlight()
	{
		return highlight;
	}

	/**
	 * The cursor over (x, y): the move cursor over a movable item, else the default one.
	 */
	public short getCursor(int x, int y, boolean dragging)
	{
		// While dragging, any hit item under the point gets the move cursor; otherwise only a
		// detached one does.
		if (hitItem != null && (dragging || hitItem.isDetached()) && target != null && target.contains(x, y))
			return 14;
		return 0;
	}

	public void setTracking(boolean tracking)
	{
		this.tracking = tracking;
		// Turning tracking off drops the tracker; turning it on keeps the one stored.
		if (!tracking)
			tracker = null;
	}

	public boolean isTracking()
	{
		return tracking;
	}

	/** True while an event is routed through the elements. */
	public boolean hasEvent()
	{
		return eventType != 0;
	}

	public void setEvent(int eventType, int seriesId, int pointIndex)
	{
		this.eventType  = eventType;
		this.seriesId   = seriesId;
		this.pointIndex = pointIndex;
		// A new event starts without a handler, so every element may take it again.
		handler         = null;
	}

	public int getEventType()
	{
		return eventType;
	}

	/** An event that is aimed at one series is targeted. */
	public boolean isTargeted()
	{
		// Same test as hasEvent: any event counts as aimed at one series.
		return eventType != 0;
	}

	/**
	 * True when the element has already taken the event; otherwise the element takes it now.
	 */
	public boolean isHandledBy(ChartElement element)
	{
		// A repeat call by the same element returns true; a different element replaces the handler
		// and gets false.
		if (handler == element)
			return true;
		handler = element;
		return false;
	}

	public int getSeriesId()
	{
		return seriesId;
	}

	/** The point event 11 asks for; after a hit test, the index of the point hit. */
	public int getPointIndex()
	{
		// With no event, the point found by the hit test wins over the stored index.
		return eventType == 0 && entry != null && entry.point != null ? entry.point.getIndex() : pointIndex;
	}

	public void setSeries(SeriesNode series)
	{
		this.series = series;
	}

	public SeriesNode getSeries()
	{
		return series;
	}

	/** The value of the point an event 12 asked for. */
	public void setValue(double value)
	{
		this.value = value;
	}

	public double getValue()
	{
		return value;
	}

	public void setEntry(ChartSeriesEntry entry)
	{
		this.entry = entry;
	}

	public ChartSeriesEntry getEntry()
	{
		return entry;
	}

	/** A tracking event accepts the tracker while tracking is on. */
	public boolean accept(ChartTracker tracker)
	{
		// Without tracking the tracker is refused and the stored one kept.
		if (!tracking)
			return false;
		this.tracker = tracker;
		return true;
	}

	public void setTracker(ChartTracker tracker)
	{
		this.tracker = tracker;
		// Tracking follows the tracker: null turns it off.
		tracking = tracker != null;
	}

	public ChartTracker getTracker()
	{
		return tracker;
	}

	/** An area series is selected when its polygon holds the point. */
	public void select(SeriesRendererBase renderer)
	{
		// A new renderer marks the context pending, as a new target does.
		if (renderer != selected)
			pending = true;
		selected = renderer;
	}

	public SeriesRendererBase getSelectedRenderer()
	{
		return selected;
	}

	//~ Regions ----------------------------------------------------------------------------------

	public static void addRect(Rgn rgn, HitRect r)
	{
		// The region takes right and bottom edges, so width and height are added: x 10 with width
		// 5 spans 10 to 15.
		rgn.add(r.x, r.y, r.x + r.width, r.y + r.height);
	}

	public static void addRects(Rgn rgn, Array rects)
	{
		for (int i = 0; i < rects.getSize(); i++)
			addRect(rgn, (HitRect) rects.get(i));
	}

	/** The region holds rectangles only, so an oval adds its bounding box. */
	public static void addOval(Rgn rgn, HitRect r)
	{
		addRect(rgn, r);
	}

	/** A polygon adds its bounding box. */
	public static void addRegion(Rgn rgn, PointArray polygon)
	{
		// An empty polygon adds nothing.
		if (polygon.npoints > 0)
			addRect(rgn, polygon.getBounds());
	}

	/** Clips the region to the bounds of the chart object. */
	public static void applyClip(Rgn rgn, HitRect bounds)
	{
		rgn.intersect(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
	}
}
