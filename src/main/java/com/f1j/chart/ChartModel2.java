/*
 * The root object of a chart: it owns the plot element, the two axis objects and an optional entry
 * list. It routes painting and hit testing through processInput, which wraps the painter, lays the
 * chart out again when a rebuild is pending, and then hands the painter or render context to each
 * part in turn. Layout and repaint state is kept as flags that handleEvent, invalidate, markDirty
 * and the invalidateXxx methods set, and that paintAll, updateFrom and flushUpdates consume.
 * computeMetrics must run before the unit fields, margins and twip conversions mean anything,
 * because it stores the pixel sizes and the dpi they read. Temporary offsets, rectangles, hit
 * rectangles, arrays and extents come from stack-like pools, so each newXxx call is matched by a
 * release in reverse order. As a ShapeSelection it also converts shape edges between pixels and
 * 1/4000 fractions of the chart size.
 */
package com.f1j.chart;

import com.quavivan.drawing.Edit;
import com.quavivan.drawing.OffscreenPainter;
import com.quavivan.drawing.TextBody;
import com.quavivan.drawing.ShapeSelection;
import com.quavivan.paint.CellBorder;
import com.quavivan.paint.CellFormat2;
import com.quavivan.paint.CellValue;
import com.quavivan.paint.Offset;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.LongRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.PathLink;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Rgn;
import com.quavivan.paint.TextExtent;
import com.quavivan.paint.TextFont;
import com.quavivan.util.Array;
import com.quavivan.util.ArrayElement;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.Group;
import com.quavivan.util.ObjConst;
import com.quavivan.util.TextBuffer;

public class ChartModel2 extends ChartObject implements ShapeSelection {
	/**
	 * Pixel sizes of fixed twip lengths, each at least 1, filled in by computeMetrics: the 18 pair
	 * is 1440 / 80 = 18 twips, 36 is 1440 / 40, 72 is 1440 / 20, 144 is 1440 / 10 and 360 is 1440
	 * / 4.
	 */
	public int xUnit18;

	public int yUnit18;

	public int xUnit36;

	public int yUnit36;

	public int xUnit72;

	public int yUnit72;

	public int xUnit144;

	public int yUnit144;

	public int xUnit360;

	public int yUnit360;

	/**
	 * When set, the next paintIfPending runs paintAll and then clears it; invalidateMetrics2 sets
	 * it.
	 */
	boolean rebuildPending;

	/**
	 * plotLayoutDirty, legendLayoutDirty and chartLayoutDirty are set through invalidatePlot,
	 * invalidateLegend and invalidateMetrics2; hasDirty reads all five of these flags together.
	 */
	boolean plotLayoutDirty;

	boolean legendLayoutDirty;

	boolean seriesLayoutDirty;

	boolean chartLayoutDirty;

	/**
	 * Set by invalidateMetrics on construction, zoom change and reset; computeMetrics does nothing
	 * while it is false and clears it after recomputing the units.
	 */
	boolean metricsDirty;

	/**
	 * Set when rebuildElements swaps in a new plot element; restoreSelection then reapplies the
	 * selection captured before the paint.
	 */
	boolean viewReplaced;

	private ChartViewport viewport;

	private ChartHost host;

	private ChartModel3 chartModel3;

	private ChartSettings settings;
	/**
	 * Handed out by getLayoutBounds; drawCellText has a parameter of the same name that shadows
	 * it, so drawCellText never touches this field.
	 */
	private final LayoutBounds layoutBounds = new LayoutBounds();

	private ChartFonts fonts;

	private ChartElement element;

	private AxisY yAxis;

	private AxisX xAxis;

	private ChartEntryList entryList;

	/**
	 * The paint bounds: the painter's bounds on a paint, a huge box on a hit test, or a 1 x 1 box
	 * at the context's point otherwise; pushClip and containsRect test against it.
	 */
	private HitRect bounds;

	private ChartCache cache;

	private ChartMetrics metrics;

	private FormatBuffer formatBuffer;

	/**
	 * Pools of reusable temporaries. The matching xxxUsed counter is the number in use, and a
	 * release only lowers that counter, so objects must be given back in the reverse of the order
	 * they were taken.
	 */
	private Array offsetPool;

	private Array rectPool;

	private Array arrayPool;

	private Array hitRectPool;

	private Array dimensionPool;

	private Selection selection;

	/**
	 * Set on the painter for the whole of processInput; 100 unless setZoomPercent changes it.
	 */
	private int zoomPercent;

	/**
	 * Scaled dpi stored by the last computeMetrics; 0 until then, which makes every twip
	 * conversion return 0.
	 */
	private int dpiX;

	private int dpiY;

	/**
	 * -1 means no target. When both are set and both differ from the painter's dpi, wrapPainter
	 * paints through the offscreen painter at this dpi.
	 */
	private int targetDpiX;

	private int targetDpiY;

	private int arrayUsed;

	private int offsetUsed;

	private int rectUsed;

	private int hitRectUsed;

	private int dimensionUsed;

	/**
	 * Pending repaint requests, gathered by handleEvent and markDirty and turned into dirty
	 * rectangles by flushUpdates; repaintChart outranks the other three.
	 */
	private boolean repaintChart;

	private boolean repaintLegend;

	private boolean repaintPlot;

	private boolean repaintTitle;

	/**
	 * Copied from host.isPlotVisible by refreshSettings; paintAll lays out the plot only when it
	 * is set, and isSelectable requires it.
	 */
	public boolean enabled;

	/** Room left around the plot, in pixels; set with the metrics. */
	public int marginLeft;

	public int marginTop;

	public int marginRight;

	public int marginBottom;

	/** Offset of an object's shadow, in pixels; set with the metrics. */
	public int shadowWidth;

	public int shadowHeight;

	/** How far from a drawn line or point a hit still counts, in pixels; set with the metrics. */
	public int toleranceX;

	public int toleranceY;

	/** Extra room around a marker when its bounds join a repaint, in pixels; set with the metrics. */
	public int padX;

	public int padY;

	/** The smallest hit box of a marker, in pixels; set with the metrics. */
	public int minHitWidth;

	public int minHitHeight;

	/** Half the height of the hit box along the top edge of an area, in pixels. */
	public int hitMargin;

	/** The width of a bar on a date category axis, in pixels; set with the metrics. */
	public int barWidth;

	/** Set when a refresh replaced the view of a series. */
	boolean seriesChanged;

	/**
	 * True only while layoutElements runs; isReady reports it.
	 */
	private boolean layingOut;

	/**
	 * Created on first need by wrapPainter, retargeted on each use and released at the end of
	 * every processInput.
	 */
	private OffscreenPainter offscreen = null;

	private Workbook workbook;

	private MarkerPainter markerPainter;

	private Array extentPool = new Array(TextExtent.class);

	private int extentUsed;

	/**
	 * A chart with no viewport: repaint requests reach no view, resources come from the host's
	 * group and no entry list is made.
	 */
	public ChartModel2(ChartHost host) {
		this(host, null);
	}

	/**
	 * Starts at 100% zoom with no target dpi, builds the plot element for the host's chart type
	 * and marks the layout and the metrics dirty, so the first paint runs paintAll and
	 * computeMetrics.
	 */
	ChartModel2(ChartHost host, ChartViewport viewport) {
		super(null);
		this.host = host;
		this.viewport = viewport;
		zoomPercent = 100;
		targetDpiX = targetDpiY = -1;
		xAxis = new AxisX(this);
		yAxis = new AxisY(this);
		bounds = new HitRect();
		formatBuffer = new FormatBuffer();
		offsetPool = new Array(Offset.class);
		rectPool = new Array(Rect.class);
		hitRectPool = new Array(HitRect.class);
		arrayPool = new Array(Array.class);
		dimensionPool = new Array(Offset.class);
		cache = new ChartCache();
		rebuildElements();
		invalidateMetrics2();
		invalidateMetrics();
	}

	/**
	 * A paint is processInput with a painter and no render context.
	 */
	public void paint(Painter g) {
		processInput(g, null);
	}

	public String formatString(int pattern, String str) {
		return formatString(pattern, str, null, null);
	}

	public String formatString(int pattern, String str, String format) {
		return formatString(pattern, str, format, null);
	}

	/**
	 * Formats through the resources of the chart's group: the viewport's, or the host's when there
	 * is no viewport.
	 */
	public String formatString(int pattern, String str, String format,
			String langId) {
		Resources res = Resources.getResources(getGroup());
		return res.formatString(pattern, str, format);
	}

	public Array newArray() {
		return newArray(0);
	}

	// Temporaries come from pools; every newXxx() call is paired with a releaseXxx() call.
	public Array newArray(int size) {
		// The pool grows by one only when every pooled array is in use; otherwise the array at
		// index arrayUsed is reused and resized to size.
		if (arrayUsed >= arrayPool.getSize())
			arrayPool.add(new Array(ArrayElement.class));
		Array arr = (Array) arrayPool.get(arrayUsed++);
		arr.setSize(size, false);
		return arr;
	}

	/**
	 * A pooled array holding the same elements as src; it counts as one newArray and needs one
	 * releaseArray.
	 */
	public Array copyArray(Array src) {
		int size = src.getSize();
		Array res = newArray(size);
		for (int i = 0; i < size; i++)
			res.set(i, src.get(i));
		return res;
	}

	public Offset newOffset() {
		if (offsetUsed >= offsetPool.getSize())
			offsetPool.add(new Offset());
		Offset dim = (Offset) offsetPool.get(offsetUsed++);
		// Reset to (0, 0) before it is handed out, because a pooled offset keeps the values its
		// last user left.
		dim.set(0, 0);
		return dim;
	}

	public Rect newRect() {
		if (rectUsed >= rectPool.getSize())
			rectPool.add(new Rect());
		Rect dim = (Rect) rectPool.get(rectUsed++);
		dim.set(0, 0, 0, 0);
		return dim;
	}

	public HitRect newHitRect() {
		if (hitRectUsed >= hitRectPool.getSize())
			hitRectPool.add(new HitRect());
		HitRect hit = (HitRect) hitRectPool.get(hitRectUsed++);
		hit.set(0, 0, 0, 0);
		return hit;
	}

	public HitRect copyHitRect(HitRect hit) {
		HitRect res = newHitRect();
		res.copyFrom(hit);
		return res;
	}

	/**
	 * Kept in a pool apart from newOffset; measureExtent holds one of these while scaleDimension
	 * takes and releases an offset.
	 */
	public Offset newDimension() {
		if (dimensionUsed >= dimensionPool.getSize())
			dimensionPool.add(new Offset());
		Offset dim = (Offset) dimensionPool.get(dimensionUsed++);
		dim.set(0, 0);
		return dim;
	}

	public void releaseArray() {
		releaseArrays(1);
	}

	/**
	 * Only lowers the in-use count, so the objects handed out last are the ones freed; count is
	 * not checked against what was taken.
	 */
	public void releaseArrays(int count) {
		arrayUsed -= count;
	}

	public void releaseOffset() {
		releaseOffsets(1);
	}

	public void releaseOffsets(int count) {
		offsetUsed -= count;
	}

	public void releaseRect() {
		releaseRects(1);
	}

	public void releaseRects(int count) {
		rectUsed -= count;
	}

	public void releaseHitRect() {
		releaseHitRects(1);
	}

	public void releaseHitRects(int count) {
		hitRectUsed -= count;
	}

	public void releaseDimension() {
		releaseDimensions(1);
	}

	public void releaseDimensions(int count) {
		dimensionUsed -= count;
	}

	/**
	 * Reset to 0 x 0 before it is handed out; pair each call with releaseExtent.
	 */
	public TextExtent acquireExtent() {
		if (extentUsed >= extentPool.getSize())
			extentPool.add(new TextExtent());
		TextExtent extent = (TextExtent) extentPool.get(extentUsed++);
		extent.set(0, 0);
		return extent;
	}

	public void releaseExtent() {
		extentUsed--;
	}

	/** Like scaleDimension: the extent is taken as percentages of the chart size. */
	public void measureExtent(TextExtent extent) {
		// Example: an extent of 50 x 25 on a 400 x 200 chart becomes 200 x 50.
		Offset dim = newDimension();
		dim.horizontal = extent.width;
		dim.vertical = extent.height;
		scaleDimension(dim);
		extent.set(dim.horizontal, dim.vertical);
		releaseDimension();
	}

	/** Points (1/72 inch) in device pixels at the chart's dpi. */
	public int pointsToPixels(int points) {
		// One point is 20 twips; at 96 dpi, 12 points gives 240 * 96 / 1440 = 16 pixels.
		return twipsToDeviceY(points * 20);
	}

	/**
	 * A pooled copy of r cut to the chart's paint bounds; give it back with popClip.
	 */
	public HitRect pushClip(HitRect r) {
		// Example: r at (10, 10, 100, 50) with bounds (0, 0, 80, 40) gives (10, 10, 70, 30); with
		// no overlap the width and height are 0, so isVisible returns false.
		HitRect clip = copyHitRect(r);
		int left = Math.max(clip.x, bounds.x);
		int top = Math.max(clip.y, bounds.y);
		int right = Math.min(clip.getRight(), bounds.getRight());
		int bottom = Math.min(clip.getBottom(), bounds.getBottom());
		clip.set(left, top, Math.max(right - left, 0), Math.max(bottom - top, 0));
		return clip;
	}

	/**
	 * Frees the most recently taken hit rectangle, so any hit rectangle taken after pushClip must
	 * be released first.
	 */
	public void popClip() {
		releaseHitRect();
	}

	/** True when something of the clip is left to paint. */
	public boolean isVisible(HitRect clip) {
		return !clip.isEmpty();
	}

	/** The bounds of the plot, which the axis and data labels are placed against. */
	public HitRect getPlotArea() {
		return element;
	}

	/** The data the chart's labels show. */
	ChartDataSource getLabelSource() {
		return getDataSource();
	}

	/** The chart type and paint mode, as the elements see them while they paint. */
	public Workbook getWorkbook() {
		if (workbook == null)
			workbook = new Workbook(host);
		return workbook;
	}

	public MarkerPainter getMarkerPainter() {
		if (markerPainter == null)
			markerPainter = new MarkerPainter();
		return markerPainter;
	}

	public ChartCache getCache() {
		return cache;
	}

	public ChartMetrics getMetrics() {
		if (metrics == null)
			metrics = new ChartMetrics();
		return metrics;
	}

	public FormatBuffer getFormatBuffer() {
		// The one shared buffer is cleared on each call, so text left in it by an earlier caller
		// is lost.
		formatBuffer.clear();
		return formatBuffer;
	}

	public Selection getSelection() {
		// The one shared Selection is cleared on every call, so a result held from an earlier call
		// changes too.
		if (selection == null)
			selection = new Selection();
		selection.clear();
		return selection;
	}

	/**
	 * The chart's own width and height, read while the bounds are shifted by the outer margin.
	 */
	public void fillSize(Offset dim) {
		shiftOut();
		dim.horizontal = super.width;
		dim.vertical = super.height;
		shiftIn();
	}

	public void scaleDimension(Offset dim) {
		Offset size = newOffset();
		fillSize(size);
		// Integer division truncates: 33% of 250 pixels gives 8250 / 100 = 82.
		dim.horizontal = dim.horizontal * size.horizontal / 100;
		dim.vertical = dim.vertical * size.vertical / 100;
		releaseOffset();
	}

	public String getString(int code) {
		return Resources.getResources(getGroup()).getString(code);
	}

	public int getZoomPercent() {
		return zoomPercent;
	}

	public boolean isSelectable() {
		// Selectable only while the plot is enabled and the host's options do not suppress it.
		return enabled && !host.getOptions().isSuppressed();
	}

	public void applyAttributes(Painter g, TextFont attr) {
		g.applyAttributes(attr);
	}

	public void applyAttributes(Painter g, TextFont attr, int styleIndex) {
		// The style index is swapped in only for this one call and then put back, so the shared
		// TextFont is left as it was.
		int save = attr.styleIndex;
		attr.styleIndex = styleIndex;
		g.applyAttributes(attr);
		attr.styleIndex = save;
	}

	public void applyAttributes(Painter g, ChartState brush, int styleIndex) {
		applyAttributes(g, brush.getEntry(), styleIndex);
	}

	public void applyAttributes(Painter g, ChartState brush) {
		applyAttributes(g, brush.getEntry());
	}

	/**
	 * Pass -1 for either value to turn the offscreen painter off; unlike setZoomPercent, this
	 * leaves the metrics alone.
	 */
	public void setTargetDpi(int x, int y) {
		targetDpiX = x;
		targetDpiY = y;
	}

	public void setZoomPercent(int zoom) {
		zoomPercent = zoom;
		invalidateMetrics();
	}

	void addPath(Painter g) {
		// Gives the painter a new path created from its current one, colored with the host's
		// default colors and owned by this chart.
		PathLink path = g.getPath().create((short) 100);
		path.setColors(host.getOptions().getDefaultColors());
		path.setOwner(this);
		g.setPath(path);
	}

	void refreshSettings() {
		enabled = host.isPlotVisible();
	}

	/**
	 * Only the vertical extent is compared: hit must lie between the top and bottom of the chart
	 * after the margin shift.
	 */
	public boolean isWithinBounds(HitRect hit) {
		shiftOut();
		boolean res = (hit.y >= y) && (hit.getBottom() <= getBottom());
		shiftIn();
		return res;
	}

	/**
	 * Pulls hit inside the shifted chart bounds. A fixed width wider than the chart is cut to the
	 * chart's width at its left; otherwise hit moves left past the right edge, then right past the
	 * left edge. The top limit is the chart top when hFixed, else one 72-twip unit below the yAxis
	 * bottom; a taller hit is cut to the room below that limit, while a shorter one is only kept
	 * between the chart top and bottom.
	 */
	void clampBounds(HitRect hit, boolean wFixed, boolean hFixed) {
		shiftOut();
		if (wFixed && hit.width > super.width) {
			hit.x = x;
			hit.width = super.width;
		} else {
			if (hit.getRight() > getRight())
				hit.x -= hit.getRight() - getRight();
			if (hit.x < x)
				hit.x = x;
		}
		int y1 = hFixed ? y : getYAxis().bottom() + yUnit72;
		int maxHeight = super.height - (y1 - y);
		if (hit.height > maxHeight) {
			hit.y = y1;
			hit.height = maxHeight;
		} else {
			if (hit.getBottom() > getBottom())
				hit.y -= hit.getBottom() - getBottom();
			if (hit.y < y)
				hit.y = y;
		}
		shiftIn();
	}

	/**
	 * Turns an event's flags into dirty state. A chart layout marks the whole chart (refreshing
	 * the viewport's plot area when there is one); otherwise plot-level and legend layout are
	 * marked separately. A chart repaint outranks the finer repaint flags. The viewport, when
	 * there is one, is invalidated in every case.
	 */
	void handleEvent(ChartEvent event) {
		if (event.isInitPlotLayout())
			element.markDirty();
		if (event.isLayoutChart()) {
			if (hasPlotArea())
				getViewport().refreshPlotArea();
			invalidateMetrics2();
		} else {
			if (event.isLayoutPlot() || event.isLayoutSeries()
					|| event.isLayoutDataPoint())
				invalidatePlot();
			if (event.isLayoutLegend())
				invalidateLegend();
		}
		if (event.isRepaintChart())
			repaintChart = true;
		else {
			if (event.isRepaintLegend())
				repaintLegend = true;
			if (event.isRepaintPlot() || event.isRepaintSeries()
					|| event.isRepaintDataPoint())
				repaintPlot = true;
			if (event.isRepaintTitle())
				repaintTitle = true;
		}
		if (viewport != null)
			viewport.invalidate(4);
	}

	/** An object changed: the plot is laid out again and/or the object's room is repainted. */
	void invalidate(ChartObject obj, boolean layout, boolean repaint) {
		if (layout)
			invalidatePlot();
		if (viewport != null) {
			if (repaint) {
				viewport.addDirtyRect(obj.computeBounds(newHitRect()));
				releaseHitRect();
			}
			viewport.invalidate(4);
		}
	}

	/**
	 * Needs a viewport whenever a repaint flag is set. The legend flag repaints the xAxis bounds,
	 * the plot flag the element and the title flag the yAxis; one hit rectangle is reused for
	 * each. The flags are cleared in finally, so a failure still drops them.
	 */
	void flushUpdates() {
		try {
			if (repaintChart)
				viewport.refreshAll();
			else {
				HitRect source = newHitRect();
				if (repaintLegend)
					viewport.addDirtyRect(xAxis.computeBounds(source));
				if (repaintPlot)
					viewport.addDirtyRect(element.computeBounds(source));
				if (repaintTitle)
					viewport.addDirtyRect(yAxis.computeBounds(source));
				releaseHitRect();
			}
		} finally {
			repaintTitle = repaintPlot = repaintLegend = repaintChart = false;
		}
	}

	/**
	 * The flag is cleared only after paintAll returns, so a layout that throws is tried again on
	 * the next paint.
	 */
	void paintIfPending(Painter g) {
		if (rebuildPending) {
			paintAll(g);
			rebuildPending = false;
		}
	}

	/**
	 * Lays out outside a normal paint, using the parent's painter only while it is painting: a
	 * pending rebuild first, then the plot element, the xAxis and the entry list; metrics follow
	 * when they are dirty. clearPainter follows each use of the painter.
	 */
	void updateFrom(ChartViewport parent) {
		if (hasEntryList() && hasDirty() && parent.isPainting()) {
			paintIfPending(parent.painter);
			element.ensureLayout(parent.painter);
			xAxis.layoutAndDraw(parent.painter);
			entryList.refreshIfDirty(parent.painter);
			parent.clearPainter();
		}
		if (metricsDirty && parent.isPainting()) {
			computeMetrics(parent.painter);
			parent.clearPainter();
		}
	}

	/** True while the paint lays out the axis label blocks. */
	public boolean isReady() {
		return layingOut;
	}

	/**
	 * Moves axis blocks apart until none overlaps another. Each block in others is first pushed
	 * off the active axis objects; then every pair in others that still overlaps is redrawn in
	 * full, each block once; last, each block in axes is pushed off every block in others and off
	 * the axis objects, repeating while any overlap is left. The loops end only once layoutAndDraw
	 * has removed the overlap.
	 */
	public void layoutElements(Painter g, Array axes, Array others) {
		layingOut = true;
		int count1 = axes.getSize();
		int count2 = others.getSize();
		for (int i = 0; i < count2; i++) {
			AxisScroller axis1 = (AxisScroller) others.get(i);
			Offset ofs = newOffset();
			while (adjustAxes(axis1, ofs)) {
				axis1.layoutAndDraw(g, ofs);
				// The offset is reset after each move, so the next pass measures only the overlap
				// still left.
				ofs.set(0, 0);
			}
			releaseOffset();
		}
		Array changed = newArray();
		// No offset is passed in this pass, so it only detects overlap; each overlapping block is
		// added to changed once.
		for (int i = 0; i < count2; i++) {
			AxisScroller axis1 = (AxisScroller) others.get(i);
			for (int j = 0; j < count2; j++) {
				AxisScroller axis2 = (AxisScroller) others.get(j);
				if (i == j)
					continue;
				if (adjustOffset(axis1, axis2, null)) {
					if (changed.indexOf(axis1) == -1)
						changed.add(axis1);
					if (changed.indexOf(axis2) == -1)
						changed.add(axis2);
				}
			}
		}
		for (int i = 0, c = changed.getSize(); i < c; i++)
			((AxisScroller) changed.get(i)).drawFull(g);
		releaseArray();
		for (int i = 0; i < count1; i++) {
			AxisScroller axis1 = (AxisScroller) axes.get(i);
			Offset ofs = newOffset();
			boolean adjusted;
			do {
				adjusted = false;
				for (int j = 0; j < count2; j++) {
					AxisScroller axis2 = (AxisScroller) others.get(j);
					adjusted |= adjustOffset(axis1, axis2, ofs);
				}
				adjusted |= adjustAxes(axis1, ofs);
				if (adjusted) {
					axis1.layoutAndDraw(g, ofs);
					ofs.set(0, 0);
				}
			} while (adjusted);
			releaseOffset();
		}
		layingOut = false;
	}

	/**
	 * True when the two rectangles overlap with a positive width and height; touching edges do not
	 * count. With an offset, its vertical part grows to the overlap height when axis1's axis is
	 * vertical, else its horizontal part grows to the overlap width, and neither ever shrinks.
	 * Example: axis1 at x 0..50 and axis2 at x 40..100, with their rows overlapping, give a width
	 * of 10.
	 */
	private boolean adjustOffset(AxisScroller axis1, HitRect axis2,
			Offset ofs) {
		boolean res = false;
		// The overlap is the part of axis1 that lies inside axis2.
		HitRect content = newHitRect();
		content.copyFrom(axis1);
		int left = Math.max(content.x, axis2.x);
		int top = Math.max(content.y, axis2.y);
		int right = Math.min(content.getRight(), axis2.getRight());
		int bottom = Math.min(content.getBottom(), axis2.getBottom());
		content.set(left, top, right - left, bottom - top);
		if (right > left && bottom > top) {
			res = true;
			if (ofs != null)
				if (axis1.axis.vertical)
					ofs.vertical = Math.max(ofs.vertical, content.height);
				else
					ofs.horizontal = Math
							.max(ofs.horizontal, content.width);
		}
		releaseHitRect();
		return res;
	}

	/**
	 * Only active axis objects are tested; |= evaluates both calls, so the offset takes the larger
	 * of the two overlaps.
	 */
	private boolean adjustAxes(AxisScroller axis1, Offset ofs) {
		boolean res = false;
		if (xAxis.isActive())
			res |= adjustOffset(axis1, xAxis, ofs);
		if (yAxis.isActive())
			res |= adjustOffset(axis1, yAxis, ofs);
		return res;
	}

	/**
	 * Keeps a dragged sample inside the shifted chart bounds while moving it along a line of slope
	 * scale: a horizontal push moves its top by scale times the shift, and a vertical push moves
	 * its left by the shift divided by scale, rounded to the nearest pixel. Example: with scale 2
	 * and the sample 5 pixels past the left edge, left moves 5 right and top 10 down. When
	 * anything moved, content is translated by the same amount.
	 */
	public boolean adjustDrag(double scale, HitRect sample,
			HitRect content) {
		int sampleLeft = sample.x, sampleTop = sample.y;
		int adjustedLeft = sampleLeft, adjustedTop = sampleTop;
		shiftOut();
		if (adjustedLeft < x) {
			adjustedTop = (int) (adjustedTop - scale * (adjustedLeft - x) + 0.5);
			adjustedLeft = x;
		} else if (adjustedLeft + sample.width > x + super.width) {
			adjustedTop = (int) (adjustedTop - scale
					* (adjustedLeft - (x + super.width - sample.width))
					+ 0.5);
			adjustedLeft = x + super.width - sample.width;
		}
		if (adjustedTop < y) {
			adjustedLeft = (int) (adjustedLeft - (adjustedTop - y) / scale + 0.5);
			adjustedTop = y;
		} else if (adjustedTop + sample.height > y + super.height) {
			adjustedLeft = (int) (adjustedLeft - (adjustedTop - (y + super.height - sample.height))
					/ scale + 0.5);
			adjustedTop = y + super.height - sample.height;
		}
		boolean res = adjustedLeft != sampleLeft
				|| adjustedTop != sampleTop;
		if (res)
			content.translate(adjustedLeft - sample.x, adjustedTop
					- sample.y);
		shiftIn();
		return res;
	}

	/**
	 * The current render context's object when the context's type equals kind, else null, which is
	 * also the result when there is no context.
	 */
	Object getItemOfType(short kind) {
		ChartRenderContext crect = getCurrentContext();
		return crect != null && crect.getType() == kind ? crect.getObject()
				: null;
	}

	/**
	 * Cuts the longer side to the length of the shorter and centers the square along it. Example:
	 * 100 x 40 at x 0 becomes 40 x 40 at x 30.
	 */
	static void toSquare(HitRect hit) {
		int min = hit.height;
		if (hit.width > min) {
			hit.x += (hit.width - min) / 2;
			hit.height = min;
			hit.width = min;
		} else {
			hit.y += (hit.height - hit.width) / 2;
			hit.width = hit.height = hit.width;
		}
	}

	boolean containsRect(HitRect hit) {
		return bounds.contains(hit);
	}

	/**
	 * Shared by paint and hit test. With no painter it works from crect: a hit test stops when the
	 * context claims the chart itself, and any other use runs only in interaction mode 1. With a
	 * painter, the zoom and the style code are saved and set, and outside mode 1 a message from
	 * the resources is drawn in place of the chart. Then the element, yAxis, xAxis and entry list
	 * process in that order. Any throwable is drawn as text when painting and otherwise dropped.
	 */
	void processInput(Painter g1, ChartRenderContext crect) {
		int zoomValue = -1;
		short fmtValue = -1;
		Painter g2 = wrapPainter(g1);
		try {
			Selection selectionMemento = captureSelection();
			short interactionMode = host.getInteractionMode();
			boolean visible = interactionMode == 1;
			if (g2 == null) {
				if (crect.isHitTest()) {
					// A box from -100000 to 100000 on each axis, so the bounds cut off no hit.
					bounds.set(-100000, -100000, 200000, 200000);
					if (crect.claims(this))
						return;
				} else if (visible) {
					bounds.set(crect.x, crect.y, 1, 1);
					handleHit(crect);
				} else
					return;
			} else {
				// Saved before being changed so that finally can restore them; -1 marks that
				// nothing was saved.
				zoomValue = g2.getZoom();
				fmtValue = g2.getStyleCode();
				g2.setZoom(zoomPercent);
				g2.mapStyleCode(host.isPrintMode() ? (short) 1 : (short) 0);
				if (!visible) {
					String msg = getString(interactionMode == 0
							&& host.getOptions().isDetailed() ? 1073741854
							: 1073741853);
					drawMessage(g2, msg);
					return;
				}
				bounds.copyFrom(g2.getBounds());
				paintIfPending(g2);
				paintFill(g2, this);
			}
			element.processInput(g2, crect);
			yAxis.processInput(g2, crect);
			xAxis.processInput(g2, crect);
			if (hasEntryList())
				entryList.paintEntries(g2, crect);
			if (g2 != null)
				paintBorder(g2, this);
			// Reached only on normal completion, so a paint that throws does not reapply the
			// selection.
			restoreSelection(selectionMemento);
		} catch (Throwable ex) {
			if (g2 != null)
				drawMessage(g2, ex.toString());
		} finally {
			if (zoomValue != -1)
				g2.setZoom(zoomValue);
			if (fmtValue != -1)
				g2.mapStyleCode(fmtValue);
			releaseOffscreen();
		}
	}

	void sizeText(Painter g, TextBuffer buffer, HitRect bounds, CellFormat2 fmt) {
		g.measureAndSizeFormatted(buffer, bounds, fmt);
	}

	/** Draws the text formatted in the bounds; unlike sizeText the bounds are left as they are. */
	public void drawText(Painter g, TextBuffer buffer, HitRect bounds, CellFormat2 fmt) {
		// The text is drawn into a pooled copy of the bounds, so whatever the painter does to that
		// rectangle never reaches the caller's bounds.
		Rect r = newRect();
		r.copyFrom(bounds);
		g.drawText(buffer, r, fmt);
		releaseRect();
	}

	/** The pixel width of a border of the given line weight (twips), at least one pixel. */
	int getBorderWidth(int weight) {
		// Example at 96 dpi: 15 twips gives 1 pixel, and so does any weight under 15, because of
		// the floor of 1.
		return Math.max(twipsToDeviceX(weight), 1);
	}

	int getBorderHeight(int weight) {
		return Math.max(twipsToDeviceY(weight), 1);
	}

	HitRect getBounds() {
		return bounds;
	}

	protected ChartLayout getLayout() {
		return host.getState().getLayout();
	}

	protected ChartSeriesState getSeriesState() {
		return getState();
	}

	protected ChartState getState() {
		return host.getState();
	}

	AxisX getXAxis() {
		return xAxis;
	}

	ChartElement getElement() {
		return element;
	}

	ChartEntryList getEntryList() {
		return entryList;
	}

	AxisY getYAxis() {
		return yAxis;
	}

	ChartHost getHost() {
		return host;
	}

	ChartModel3 getModel3() {
		return chartModel3;
	}

	ChartDataSource getDataSource() {
		return host.getDataSource();
	}

	ChartSettings getSettings() {
		return settings;
	}

	ChartFonts getFonts() {
		return fonts;
	}

	/**
	 * The viewport's render context when there is a viewport, else the host's.
	 */
	ChartRenderContext getCurrentContext() {
		return viewport != null ? viewport.getRenderContext() : host.getRenderContext();
	}

	ChartViewport getViewport() {
		return viewport;
	}

	/** The book whose resources the chart uses: the view's, or the host's while there is no view. */
	private Group getGroup() {
		return viewport != null ? viewport.getGroup() : host.getGroup();
	}

	/**
	 * Refetches the host's model, settings and fonts, and replaces the plot element only when
	 * there is none or it does not accept the chart type; replacing one sets viewReplaced.
	 * Extended charts use a 3D view loaded by name when 3D, else one of two elements chosen by
	 * isFlatView; other charts use a pie 3D view loaded by name when 3D, else the subtype element.
	 * When the class cannot be found, the element is left as it was.
	 */
	void rebuildElements() {
		chartModel3 = host.getModel3();
		settings = host.getSettings();
		fonts = host.getFonts();
		short chartType = host.getChartType();
		if (element == null || !element.acceptsType(chartType)) {
			if (element != null)
				viewReplaced = true;
			if (host.isExtended()) {
				if (chartModel3.is3D()) {
					try {
						element = createView(Class
								.forName("com.f1j.chart.threed.Axes3DView"),
								new Object[] { this });
					} catch (ClassNotFoundException ex) {
					}
				} else {
					if (host.isFlatView())
						element = new Chart3DAltElement(this);
					else
						element = new Chart3DElement(this);
				}
			} else if (chartModel3.is3D()) {
				try {
					element = createView(Class.forName("com.f1j.chart.threed.Pie3DView"),
							new Object[] { this });
				} catch (ClassNotFoundException e) {
				}
			} else
				element = new ChartSubtypeElement(this);
		}
		// The entry list is created once and kept while hasPlotArea holds, and dropped when it
		// does not.
		if (hasPlotArea()) {
			if (entryList == null)
				entryList = new ChartEntryList(this);
		} else
			entryList = null;
	}

	/**
	 * Clears viewReplaced at the start of each processInput, so only a replacement made during
	 * this pass triggers restoreSelection. Returns the current context's selection copied into the
	 * shared Selection, or null when there is no context.
	 */
	Selection captureSelection() {
		viewReplaced = false;
		ChartRenderContext c = getCurrentContext();
		if (c != null) {
			Selection selection = getSelection();
			selection.copyFrom(c);
			return selection;
		} else
			return null;
	}

	/**
	 * Any error while reapplying the selection is swallowed, and the flag is cleared either way.
	 */
	void restoreSelection(Selection selection) {
		if (viewReplaced) {
			if (selection != null)
				try {
					selection.setActive(true);
					selection.applyTo(getCurrentContext());
				} catch (Throwable th) {
				}
			viewReplaced = false;
		}
	}

	void computeMetrics(Painter g) {
		// Each unit is at least 1 pixel even at a very low dpi. The margins, shadow, tolerance,
		// padding, minimum hit sizes, hit margin and bar width are all derived from these units,
		// and the scaled dpi is stored for twipsToDeviceX and twipsToDeviceY.
		if (metricsDirty) {
			xUnit18 = Math.max(g.deviceX(1440 * 1 / 80), 1);
			yUnit18 = Math.max(g.deviceY(1440 * 1 / 80), 1);
			xUnit36 = Math.max(g.deviceX(1440 * 1 / 40), 1);
			yUnit36 = Math.max(g.deviceY(1440 * 1 / 40), 1);
			xUnit72 = Math.max(g.deviceX(1440 / 20), 1);
			yUnit72 = Math.max(g.deviceY(1440 / 20), 1);
			xUnit144 = Math.max(g.deviceX(1440 / 10), 1);
			yUnit144 = Math.max(g.deviceY(1440 / 10), 1);
			xUnit360 = Math.max(g.deviceX(1440 * 1 / 4), 1);
			yUnit360 = Math.max(g.deviceY(1440 * 1 / 4), 1);
			marginLeft = marginRight = xUnit72;
			marginTop = marginBottom = yUnit72;
			shadowWidth = xUnit36;
			shadowHeight = yUnit36;
			toleranceX = xUnit36;
			toleranceY = yUnit36;
			padX = xUnit36;
			padY = yUnit36;
			minHitWidth = xUnit72;
			minHitHeight = yUnit72;
			hitMargin = yUnit36;
			barWidth = xUnit72;
			dpiX = g.getScaledDpiX();
			dpiY = g.getScaledDpiY();
			metricsDirty = false;
		}
	}

	/** The size of the plot room: the chart bounds less the margins. */
	void getPlotSize(Offset size) {
		// Reads the size without the margin shift; the margins are 0 until computeMetrics has run.
		size.horizontal = super.width - marginLeft - marginRight;
		size.vertical = super.height - marginTop - marginBottom;
	}

	/**
	 * Sets arr to len slots, filling each slot from the old size up with a new hit rectangle; the
	 * existing entries keep their objects.
	 */
	static void ensureSize(Array arr, int len) {
		int size = arr.getSize();
		if (size != len) {
			arr.setSize(len, true);
			for (int i = size; i < len; i++)
				arr.set(i, new HitRect());
		}
	}

	/**
	 * Marks the whole chart for layout: the chart layout flag and rebuildPending, so the next
	 * paint runs paintAll, plus the plot and legend flags; marking the legend also invalidates the
	 * xAxis.
	 */
	void invalidateMetrics2() {
		chartLayoutDirty = true;
		rebuildPending = true;
		invalidatePlot();
		invalidateLegend();
	}

	/**
	 * A full reset: the element's layout, the device metrics and the chart layout are all marked
	 * dirty.
	 */
	void resetAll() {
		getElement().markDirty();
		invalidateMetrics();
		invalidateMetrics2();
	}

	void invalidateLegend() {
		legendLayoutDirty = true;
		xAxis.invalidate();
	}

	void invalidatePlot() {
		plotLayoutDirty = true;
	}

	void invalidateMetrics() {
		metricsDirty = true;
	}

	/**
	 * A part of the chart was laid out again and is to be repainted: 1 the legend, 2 the plot,
	 * 3 the title, any other kind the whole chart.
	 */
	public void markDirty(int kind) {
		// Example: kind 0 or 4 falls to the default and repaints the whole chart.
		switch (kind) {
		case 1:
			repaintLegend = true;
			break;
		case 2:
			repaintPlot = true;
			break;
		case 3:
			repaintTitle = true;
			break;
		default:
			repaintChart = true;
		}
		if (viewport != null)
			viewport.invalidate(4);
	}

	boolean hasEntryList() {
		return entryList != null;
	}

	/**
	 * The full layout pass, run when rebuildPending is set. The order matters: the elements are
	 * rebuilt first so the right element lays out, then the metrics because the layout reads the
	 * unit fields, then the settings that give enabled. The host is told the chart size in logical
	 * units.
	 */
	void paintAll(Painter g) {
		rebuildElements();
		computeMetrics(g);
		refreshSettings();
		host.setSize(g.logicalX(super.width), g.logicalY(super.height));
		if (enabled) {
			// The plot room is the chart less its margins and label rows; the title and the
			// legend take theirs from it, then the element is placed and lays out its series.
			element.layoutPlot(g);
			if (yAxis.isActive()) {
				yAxis.draw(g);
				// The plot top moves down by the yAxis block's height plus padding on both sides,
				// less one 144-twip unit.
				element.insetTop(yAxis.height + yAxis.padding * 2 - yUnit144);
				yAxis.layoutSelf();
			}
			if (xAxis.isActive()) {
				xAxis.draw(g);
				xAxis.excludeFrom(element);
			}
			element.updateLayout();
			element.layoutSelf();
			element.ensureLayout(g);
		} else {
			// With the plot hidden, the element gets empty bounds and the active axis objects are
			// drawn with their layouts cleared.
			element.set(0, 0, 0, 0);
			if (yAxis.isActive()) {
				yAxis.draw(g);
				yAxis.clearLayout();
			}
			if (xAxis.isActive()) {
				xAxis.clearLayout();
				xAxis.draw(g);
			}
		}
	}

	/**
	 * Like applyAttributes with a style index, but it also sets the painter's color index from the
	 * state; the entry's own index is restored afterward.
	 */
	public void applyStyleIndex(Painter g, ChartState state,
			int styleIndex) {
		TextFont attr = state.getEntry();
		int save = attr.styleIndex;
		attr.styleIndex = styleIndex;
		g.applyAttributes(attr);
		g.setColorIndex(state.getStyleIndex());
		attr.styleIndex = save;
	}

	void applyState(Painter g, ChartState state) {
		g.applyAttributes(state.getEntry());
		g.setColorIndex(state.getStyleIndex());
	}

	void applyLine(Painter g, TrendLineProperties props) {
		applyBorder(g, props.getBorder(), props.getSubKind(), props
				.getKind());
	}

	/**
	 * A dirty border is drawn with line color 1 and the given style and kind; otherwise the
	 * border's own line style is used. applyLine passes the properties' sub-kind as kind and their
	 * kind as style.
	 */
	void applyBorder(Painter g, CellBorder border, int kind, int style) {
		if (border.isDirty())
			g.setLineColor(1, style, kind);
		else
			g.setLineStyle(border);
	}

	/**
	 * Sizes a label's text into the layoutBounds parameter, limited to width x height; null or
	 * empty text gives a 0 x 0 box. Orientation 0 measures with one size flag and wraps;
	 * orientations 1 to 3 use another flag and wrap; any other orientation uses that flag without
	 * wrapping. The wrapping choice also sets shrink-to-fit, italic and, in label mode only,
	 * locked on the brush's format.
	 */
	void drawCellText(Painter painter, ChartState brush, HitRect layoutBounds,
			TextBuffer dataBuffer, int width, int height, int zoom, boolean fitToZoom,
			boolean sizeWidth) {
		if (dataBuffer != null && dataBuffer.length() > 0) {
			CellFormat2 format = brush.getCellFormat();
			// The show-frame option turns wrapping off for measuring, and it is set back to true
			// only when an oversize result is cut below.
			if (host.getOptions().isShowFrame())
				format.setWrapText(false);
			if (format.isHidden())
				format.setHorizontalAlign(0);
			// With fitToZoom, width and height are percentages of the chart size: 50 x 10 on a 400
			// x 300 chart gives 200 x 30.
			if (fitToZoom) {
				Offset dims = newDimension();
				dims.horizontal = width;
				dims.vertical = height;
				scaleDimension(dims);
				width = dims.horizontal;
				height = dims.vertical;
				releaseDimension();
			}
			boolean wrapping;
			int sizeFlags;
			switch (format.getOrientation()) {
			case 0:
				sizeFlags = 32768;
				wrapping = true;
				break;
			case 1:
			case 2:
			case 3:
				sizeFlags = 8192;
				wrapping = true;
				break;
			default:
				sizeFlags = 8192;
				wrapping = false;
			}
			format.setShrinkToFit(wrapping);
			format.setLocked(brush.isLabelMode() && wrapping);
			format.setItalic(wrapping);
			layoutBounds.width = width;
			layoutBounds.height = height;
			// zoom is passed on as a style index; -1 keeps the brush's own index.
			if (zoom == -1)
				applyAttributes(painter, brush);
			else
				applyAttributes(painter, brush, zoom);
			painter.measureAndSizeFormattedWithFlags(dataBuffer, layoutBounds,
					format, sizeFlags);
			// With sizeWidth, a result larger than the limits is cut to them and, when wrapping,
			// measured again with a different flag into the cut box.
			if (sizeWidth)
				if (layoutBounds.width > width
						|| layoutBounds.height > height) {
					layoutBounds.width = Math.min(layoutBounds.width,
							width);
					layoutBounds.height = Math.min(layoutBounds.height,
							height);
					if (wrapping)
						painter.measureAndSizeFormattedWithFlags(dataBuffer,
								layoutBounds, format,
								67108864);
					if (host.getOptions().isShowFrame())
						format.setWrapText(true);
				}
		} else
			layoutBounds.height = layoutBounds.width = 0;
	}

	static void fillBounds(Painter painter, HitRect layoutBounds) {
		// Painted one pixel wider and taller than the bounds.
		painter.paintRect(layoutBounds.x, layoutBounds.y, layoutBounds.width + 1,
				layoutBounds.height + 1);
	}

	static void drawRectAt(Painter painter, HitRect layoutBounds, boolean extent) {
		drawRectAt(painter, layoutBounds.x, layoutBounds.y, layoutBounds.width,
				layoutBounds.height, extent);
	}

	/**
	 * addVertex is called with (left, top) before the paint and with the negation after, so the
	 * rectangle is painted at 0, 0 between them; extent adds one pixel to the width and to the
	 * height.
	 */
	static void drawRectAt(Painter painter, int left, int top,
			int width, int height, boolean extent) {
		painter.addVertex(left, top);
		if (extent) {
			width++;
			height++;
		}
		painter.paintRect(0, 0, width, height);
		painter.addVertex(-left, -top);
	}

	/**
	 * With extent, the larger end of each coordinate pair gets one more pixel, whichever order the
	 * ends come in; the ends are then made relative to (minx, miny). Example: x0 10 and x1 4 give
	 * x0 11, so the arc gets 7 and 0.
	 */
	static void drawClipped(Painter painter, int x0, int y0, int x1,
			int y1, int startAngle, int sweepAngle, boolean extent) {
		int minx = Math.min(x0, x1);
		int miny = Math.min(y0, y1);
		painter.addVertex(minx, miny);
		if (extent) {
			if (x1 >= x0)
				x1++;
			else
				x0++;
			if (y1 >= y0)
				y1++;
			else
				y0++;
		}
		painter
				.paintArcShape(x0 - minx, y0 - miny, x1 - minx, y1 - miny,
						startAngle, sweepAngle);
		painter.addVertex(-minx, -miny);
	}

	/** A bar: with fill it is filled and framed, else only framed, with the painter's brush and pen. */
	static void paintBar(Painter painter, HitRect bar, boolean fill) {
		if (fill)
			painter.fillRect(bar.x, bar.y, bar.width, bar.height);
		painter.drawRect(bar.x, bar.y, bar.width, bar.height);
	}

	/**
	 * A bar shaded from its fill color at (x1, y1) to a lighter tint at (x2, y2); w or h is 1 for
	 * the direction the shade runs in (x or y). With frame the bar is framed after.
	 */
	static void paintShadedBar(Painter painter, int x1, int y1, int x2, int y2, int w,
			int h, boolean frame) {
		int left = Math.min(x1, x2), top = Math.min(y1, y2);
		int width = Math.abs(x2 - x1), height = Math.abs(y2 - y1);
		// Without a palette color the fill is taken as 0, so the shade runs from black to a mid
		// grey.
		int color = 0;
		if (painter.getFillPaint() instanceof CellValue && painter.getViewPalette() != null)
			color = painter.getViewPalette().getColor(((CellValue) painter.getFillPaint()).getRow());
		// The tint goes halfway to white.
		int tint = ((((color >> 16) & 255) + 255) / 2 << 16) | ((((color >> 8) & 255) + 255) / 2 << 8)
				| (((color & 255) + 255) / 2);
		// Example: color 0x204060 gives the tint 0x8F9FAF, each channel being (c + 255) / 2; the
		// full color goes to whichever end is (x1, y1), and both ends are made opaque.
		boolean fromStart = h == 1 ? y1 <= y2 : x1 <= x2;
		int start = 0xFF000000 | (fromStart ? color : tint);
		int end = 0xFF000000 | (fromStart ? tint : color);
		painter.fillGradient(left, top, width, height, start, end);
		if (frame)
			painter.drawRect(left, top, width, height);
	}

	/** A filled and outlined polygon. */
	static void paintPolygon(Painter painter, PointArray polygon) {
		painter.fillPath(polygon);
		painter.drawPath(polygon);
	}

	/**
	 * The path is moved so its bounds start at 0, 0 while it is painted, and is moved back by the
	 * same amount afterward.
	 */
	static void drawPathOffset(Painter painter, PointArray path) {
		HitRect bounds = path.getBounds();
		int x = bounds.x, y = bounds.y;
		painter.addVertex(x, y);
		path.moveBy(-x, -y);
		painter.paintPath(path);
		path.moveBy(x, y);
		painter.addVertex(-x, -y);
	}

	static void drawPieSlice(Painter painter, PieSliceData slice) {
		HitRect bounds = slice.shape;
		// The painter gets the mirrored angle: a slice starting at 30 with sweep 60 is passed as
		// start -90 with sweep 60, covering -90 to -30.
		painter.fillShape(bounds.x, bounds.y, bounds.width, bounds.height, -(slice.startAngle + slice.sweep), slice.sweep);
	}

	int twipsToDeviceX(int twips) {
		// Truncates: at 96 dpi, 1440 twips is 96 pixels and 100 twips is 6; the int product
		// overflows beyond about 22 million twips at that dpi.
		return twips * dpiX / 1440;
	}

	int twipsToDeviceY(int twips) {
		return twips * dpiY / 1440;
	}

	// Edges are stored relative to the chart size, in units of 1/4000.
	void computeEdit(ShapeEdit ce, long left, long top, long right,
			long bottom) {
		Offset size = newOffset();
		fillSize(size);
		int width = size.horizontal;
		int height = size.vertical;
		releaseOffset();
		// The 72-twip margin is taken off, then the edge is scaled to 4000 with rounding by adding
		// half the size. Example: left 105 with xUnit72 5 on a 400-wide chart gives (100 * 4000 +
		// 200) / 400 = 1000.
		ce.left = (((int) left - xUnit72) * 4000 + width / 2) / width;
		ce.top = (((int) top - yUnit72) * 4000 + height / 2) / height;
		ce.right = (((int) right - xUnit72) * 4000 + width / 2) / width;
		ce.bottom = (((int) bottom - yUnit72) * 4000 + height / 2) / height;
	}

	private ChartElement createView(Class type, Object[] args) {
		try {
			return (ChartElement) ObjConst.newInstance(type,
					args);
		} catch (ClassNotFoundException ex) {
		}
		return null;
	}

	/**
	 * Paints through the offscreen painter only when there is a viewport, a target dpi that
	 * needsOffscreen accepts and a painter that is not deferred; the one offscreen painter is
	 * reused and retargeted at g each time.
	 */
	private Painter wrapPainter(Painter g) {
		if (g != null && viewport != null && needsOffscreen(g)
				&& !g.isDeferred()) {
			if (offscreen == null)
				offscreen = new OffscreenPainter();
			offscreen.setTarget(g);
			offscreen.setDpi(targetDpiX, targetDpiY);
			return offscreen;
		}
		return g;
	}

	private boolean needsOffscreen(Painter g) {
		return targetDpiX != -1 && targetDpiY != -1
				&& targetDpiX != g.getDpiX()
				&& targetDpiY != g.getDpiY();
	}

	private void releaseOffscreen() {
		if (offscreen != null)
			offscreen.release();
	}

	/**
	 * Draws text over the whole chart bounds in the chart state's font and cell format, between
	 * save and restore so the painter's settings come back; it uses the shared format buffer.
	 */
	private void drawMessage(Painter g, String text) {
		g.save();
		TextBuffer buffer = getFormatBuffer();
		buffer.setString(text);
		ChartState brush = getState();
		applyState(g, brush);
		drawText(g, buffer, this, brush.getCellFormat());
		g.restore();
	}

	private boolean hasDirty() {
		// True when any layout flag or a pending rebuild is set; updateFrom lays out only then.
		return rebuildPending || plotLayoutDirty || legendLayoutDirty
				|| seriesLayoutDirty || chartLayoutDirty;
	}

	private boolean hasPlotArea() {
		// A plot area needs a viewport with a non-empty plot area and a host that lays out charts.
		return viewport != null
				&& viewport.getPlotArea() != null
				&& !viewport.getPlotArea().isEmpty()
				&& host
						.shouldLayoutCharts();
	}

	// Moves the bounds by the outer margin; undone by shiftIn().
	private void shiftOut() {
		// Each use of this in the class is followed by shiftIn in the same method; the code
		// between them sees the bounds moved up and left by one 72-twip unit.
		translate(-xUnit72, -yUnit72);
	}

	private void shiftIn() {
		translate(xUnit72, yUnit72);
	}

	public void clip(Rgn rgn) {
		ChartRenderContext.applyClip(rgn, this);
	}

	public Format getFormat() {
		return host.buildFormat();
	}

	public Object getModelRef() {
		return host;
	}

	public String getName() {
		return getString(1073741833);
	}

	public short getKind() {
		return 1;
	}

	public boolean isDetached() {
		return false;
	}

	public void setFormat(Format format) throws F1Exception {
		host.applyFormat(format);
	}

	public Edit hitTestRect(Edit hint, long left, long top,
			long right, long bottom) {
		// The result is a new ShapeEdit, or a clone of the hint, holding the pixel edges as 1/4000
		// fractions of the chart size.
		ShapeEdit chartEdit = hint == null ? new ShapeEdit() : (ShapeEdit) hint
				.clone(null);
		computeEdit(chartEdit, left, top, right, bottom);
		return chartEdit;
	}

	/**
	 * The chart area fills the chart's frame; it has no manual layout of its own.
	 */
	protected LayoutBounds getLayoutBounds() {
		return layoutBounds;
	}

	/** The chart area is painted with the chart's own state. */
	protected ChartPalette getPalette() {
		return getState();
	}

	protected ChartState getFontInfo() {
		return getState();
	}

	public Edit resolveTarget(Edit hint) {
		return hint;
	}

	public void adjustBounds(Rect values) {
		// Copies the chart bounds with the margin shift applied; setShapeBounds copies them
		// unshifted.
		shiftOut();
		values.copyFrom(this);
		shiftIn();
	}

	public void setShapeBounds(Rect values) {
		values.copyFrom(this);
	}

	public void setStyle(LongRect result) {
		shiftOut();
		result.setFromBounds(this);
		shiftIn();
	}

	public void applyBounds(Rect values) {
		adjustBounds(values);
	}

	/**
	 * The inverse of computeEdit for a fixed edit: fractions back to pixels, rounding by adding
	 * 2000, plus the margin. Example: left 1000 on a 400-wide chart with xUnit72 5 gives 5 +
	 * (400000 + 2000) / 4000 = 105. A non-fixed edit's edges are copied as they are.
	 */
	public void setStyleFor(Edit anchor, LongRect result) {
		ShapeEdit chartEdit = (ShapeEdit) anchor;
		if (chartEdit.isFixed()) {
			Offset size = newOffset();
			fillSize(size);
			int width = size.horizontal;
			int height = size.vertical;
			releaseOffset();
			result.left = xUnit72 + (chartEdit.left * width + 2000) / 4000;
			result.top = yUnit72 + (chartEdit.top * height + 2000) / 4000;
			result.right = xUnit72 + (chartEdit.right * width + 2000) / 4000;
			result.bottom = yUnit72 + (chartEdit.bottom * height + 2000) / 4000;
		} else {
			result.left = chartEdit.left;
			result.top = chartEdit.top;
			result.right = chartEdit.right;
			result.bottom = chartEdit.bottom;
		}
	}

	public boolean containsPoint(int docX, int docY) {
		// The point is tested against the bounds shifted by the outer margin.
		shiftOut();
		boolean res = contains(docX, docY);
		shiftIn();
		return res;
	}

	/**
	 * Accepts every scale and changes nothing.
	 */
	public boolean applyScale(Edit withEdit, int scaleMode, double scale) {
		return true;
	}

	public void drawShape(Painter painter, TextBody graphics, Rect bounds) {
	}

	ChartOptions getOptions() {
		return host.getOptions();
	}

}
