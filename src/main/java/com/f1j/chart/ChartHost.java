package com.f1j.chart;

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
 * cursor. A chart host is also the drawing host of the chart's drawing.
 */
public interface ChartHost extends DrawingHost
{
	ChartDocument getDocument();

	ChartDataSource getDataSource();

	ChartSettings getSettings();

	ChartFonts getFonts();

	ChartModel3 getModel3();

	ChartModel2 getChartView();

	ChartState getState();

	ChartOptions getOptions();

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

	void lock();

	void unlock();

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

	FormatHolder getFormatHolder();

	Array buildValueList();

	ChartAxis getAxis(int gIndex) throws F1Exception;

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
