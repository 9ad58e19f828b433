package com.f1j.chart;

import com.quavivan.drawing.DrawingHost;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;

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

	int getCount();

	double getExtreme(boolean max);

	Format getFormat() throws F1Exception;

	void setFormat(Format format) throws F1Exception;

	boolean isDetached();

	boolean isEmpty();

	boolean isExtended();

	boolean isFlatView();

	boolean isPlotVisible();

	boolean isPrintMode();

	boolean shouldLayoutCharts();

	void refreshCursor(int kind);

	void endDrag();

	void lock();

	void unlock();
}
