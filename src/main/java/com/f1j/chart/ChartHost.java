package com.f1j.chart;

import com.f1j.mvc.Model;
import com.f1j.mvc.SheetChartRef;
import com.quavivan.drawing.ChartShape;
import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.Drawing;
import com.quavivan.drawing.DrawingGroup;
import com.quavivan.drawing.DrawingHost;
import com.quavivan.drawing.ShapeStyle;
import com.quavivan.paint.HitRect;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.Array;
import com.quavivan.util.Cell;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

/**
 * The owner of a chart as its views and tools see it: the chart's document, data source, settings
 * and fonts, its display state and options, the lock around changes and the render context of the
 * cursor. A chart host is also the drawing host of the chart's drawing, and the model its
 * controller and input handler work on.
 */
public interface ChartHost extends DrawingHost, Model
{
	/**
	 * A chart on its own may have no document; getTitle and getLegend still answer then.
	 */
	ChartDocument getDocument();

	ChartDataSource getDataSource();

	ChartSettings getSettings();

	ChartFonts getFonts();

	ChartModel3 getModel3();

	ChartModel2 getChartView();

	/** Shows the chart in the given view from now on (a controller's view with its viewport). */
	void setChartView(ChartModel2 view);

	ChartState getState();

	ChartOptions getOptions();

	/** The chart's title and legend (its own, also for a chart on its own without document). */
	ChartTitle getTitle();

	XAxisModel getLegend();

	/**
	 * The context of the cursor; hitTest writes into the context it is given and returns that same
	 * one.
	 */
	ChartRenderContext getRenderContext();

	Group getGroup();

	short getChartType();

	short getInteractionMode();

	Format buildFormat();

	void applyFormat(Format format) throws F1Exception;

	boolean isExtended();

	boolean isFlatView();

	boolean isPlotVisible();

	boolean isPrintMode();

	boolean shouldLayoutCharts();

	void refreshCursor(int kind);

	void endDrag();

	/**
	 * Pair every lock with unlock, also when the work in between throws.
	 */
	void lock();

	void unlock();

	/** Whether the user may select and move parts of the chart. */
	boolean isEditable();

	/** Whether hovering over the chart tracks the part under the mouse (for tips). */
	boolean isTrackingEnabled();

	/** Locates the part of the chart at (x, y) into context and returns context. */
	ChartRenderContext hitTest(int x, int y, ChartRenderContext context);

	/** A link (undo step) holding a copy of the chart as it is now, under the given name. */
	SheetChartRef createLink(String name) throws F1Exception;

	/**
	 * Ends an edit of the chart: the changes are copied into target when one is given, and the
	 * owner is told its chart changed (for an OLE edit, the embedding document).
	 */
	void applyChanges(boolean isOleEdit, ChartDocument target) throws F1Exception;

	/** Starts (true) or ends (false) in-place editing of the chart. */
	void setActive(boolean active);

	// ---- the chart model side ----

	void setChartFlags(int flags) throws F1Exception;

	ChartHost createCopy();

	void copyDocument(ChartHost dstHost);

	boolean hasAnySeries();

	SeriesView getSeriesView(short type, int gIndex) throws F1Exception;

	int getMaxPoints();

	ChartListener getListener(int gIndex);

	int listenerCount();

	ChartDataPoint getDataPoint(int gIndex, int gIndex2) throws F1Exception;

	TextBuffer getTextName(int gIndex);

	Cell getCellValue(int gIndex);

	Drawing getDrawing();

	/** The chart's drawing layer (its shapes), or null while the chart has none. */
	com.quavivan.drawing.ChartDrawing getChartDrawing();

	FormatHolder getFormatHolder();

	Array buildValueList();

	ChartSeriesView getAxis(int gIndex) throws F1Exception;

	int getMaxCells();

	boolean hasDrawing();

	void refresh(boolean init);

	void reset(boolean init, short chartType);

	boolean isInitialized();

	boolean isEnabled();

	boolean isFullyFormatted();

	boolean isDirty();

	boolean hasDocumentData();

	void convertRect(HitRect src, HitRect dst);

	void computeRect(HitRect src, HitRect dst);

	void refreshAll();

	void setLoading(boolean loading);

	void setEnabled(boolean setting);

	void setSeriesFormatted(boolean isFormatted);

	void addPoint(double x, double y);

	void setReady(boolean ready);

	void resetAll();

	void setDocument(ChartDocument document);

	void setDirty(boolean isDirty);

	void setSize(int w, int h);

	void resetSize();

	boolean isDisplayable();

	boolean canRender();

	boolean isPlainNoData();

	void clearSelection() throws AccessDeniedException;

	void onShapeRemoved(DrawObject shape) throws AccessDeniedException;

	ShapeStyle getShapeGroup();

	ChartShape createShape(DrawingGroup parent);

	void refreshAfterEdit();
}
