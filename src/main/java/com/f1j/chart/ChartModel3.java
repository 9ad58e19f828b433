/*
 * Declares the chart-wide model that views and editors work through: chart type and default type,
 * 3-D view (elevation, rotation, depth, perspective, right-angle axes), legend, title and data
 * table, axis groups with their series and series groups, bar, bubble, pie and doughnut settings,
 * palette, scaling and the hit rectangles used for painting. setFormat is the only member that
 * declares F1Exception. Some setters carry a redraw or notify flag that lets the caller choose
 * whether a change is announced.
 */
package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.util.Array;
import com.quavivan.util.F1Exception;

public interface ChartModel3
{
	void reset();

	boolean isEmpty();

	/** True while the model has no change left to lay out. */
	boolean isValid();

	boolean isModified();

	boolean is3D();

	HitRect getHitRect(int index);

	ChartSeriesFormat2 getPlotFormat();

	int getChartType();

	int getSeriesCount();

	int getGroupCount();

	short getDefaultType();

	int getElevation();

	int getRotation();

	SeriesGroupView getPrimaryGroup();

	SeriesGroupView getSecondaryGroup();

	ChartSeriesFormat2 getWallFormat();

	Format createFormat();

	FormattableChartObject getBackgroundObject();

	ChartItem getPart();

	/**
	 * Primary selects the primary-axis list; false gives the series of every axis group.
	 */
	Array getSeriesList(boolean primary);

	double getDepth();

	double getPerspective();

	/**
	 * Takes the same primary flag as getSeriesList, for series groups instead of series.
	 */
	Array getGroupList(boolean primary);

	SeriesGroupView getActiveGroup();

	int getLegendPosition();

	short getBorderStyle();

	SeriesCollectionView getSeries(int index);

	SeriesCollectionView getSeriesAtPosition(int position);

	String[] getSeriesNames();

	int getCategoryCount();

	Array getAxisList();

	ChartInfo getInfo();

	ChartSeriesFormat2 getFloorFormat();

	/**
	 * X and Y axis entries come with getXAxisCount and getYAxisCount as bounds; Z entries have no
	 * count accessor here.
	 */
	ChartSeries getXAxisEntry(int index);

	int getXAxisCount();

	ChartSeries getYAxisEntry(int index);

	int getYAxisCount();

	ChartSeries getZAxisEntry(int index);

	boolean hasLegend();

	boolean hasTitle();

	boolean hasDataTable();

	boolean isRightAngleAxes();

	boolean isAutoScaling();

	boolean isPlotVisibleOnly();

	boolean isStacked();

	/**
	 * The redraw flag, like the one on setSeriesCount, lets a caller change the value without
	 * asking for a redraw in the same call.
	 */
	void setLegendVisible(boolean visible, boolean redraw);

	void setChartType(int type);

	void setElevation(int elevation);

	void setRotation(int rotation);

	void setDefaultType(short type);

	void setLegendPosition(int position);

	void setFormat(Format format) throws F1Exception;

	void setHasTitle(boolean hasTitle);

	void setHasDataTable(boolean hasDataTable);

	/**
	 * Depth and perspective are set in one call, while getDepth and getPerspective read them
	 * separately.
	 */
	void setDepthAndPerspective(double depth, double perspective);

	void setRightAngleAxes(boolean rightAngle);

	void setGapDepth(int gapDepth);

	void setAutoScaling(boolean auto);

	void setDepthPercent(int percent);

	void setSeriesCount(int count, boolean redraw);

	void refresh();

	/**
	 * Where the user placed the plot area, in 1/4000 of the chart size.
	 */
	LayoutBounds getLayoutBounds();

	/**
	 * False for chart types drawn without axes (pie and doughnut).
	 */
	boolean hasAxes();

	/**
	 * True when the plot area was moved or sized by hand.
	 */
	boolean isManualLayout();

	int getAxisGroupCount();

	/**
	 * Takes the selected slice of a pie back into the pie.
	 */
	void clearExplosion();

	boolean isBubble();

	boolean isPie();

	ChartSeriesView getAxisInfo(int index);

	ChartSeriesView getExtraAxisInfo(int index);

	int getBarGapRatio();

	void setBarGapRatio(int ratio);

	int getBarGapRatioBetweenCategories();

	void setBarGapRatioBetweenCategories(int ratio);

	int getBubbleSize();

	void setBubbleSize(int size);

	SeriesView getCategoryView(int index);

	SeriesView getValueView(int index);

	SeriesView getSeriesViewAt(int index);

	int getSeriesViewCount();

	ChartSeriesView getSeriesView(int index);

	ChartOptions getChartOptions();

	/**
	 * getCollection and getDepthCollection both return an AxisScale for an index.
	 */
	AxisScale getCollection(int index);

	AxisScale getDepthCollection(int index);

	ChartLine getDataLabelLines();

	int getDispatchOptions();

	int getDoughnutPercent();

	void setDoughnutPercent(int percent);

	short getEmptyValuesType();

	void setEmptyValuesType(short type);

	int getExplosion();

	void setExplosion(int explosion);

	void unexplode();

	Format getFormat();

	SeriesGroupView getGroupView();

	SeriesGroupView getPrimaryGroupView();

	SeriesGroupView getSeriesLinesView();

	Array getGroups();

	Array getSeriesLineGroups(boolean primary);

	PlotLayout3D getLayout3D();

	ChartPalette getPalette();

	HitRect getPlotBounds(int index);

	double getScaleX();

	double getScaleY();

	/**
	 * Both scale factors are set together and read back through getScaleX and getScaleY.
	 */
	void setScale(double scaleX, double scaleY);

	SeriesCollectionView getSeriesById(int id);

	int getStartAngle();

	void setStartAngle(int angle);

	boolean isActive();

	boolean isGridVisible();

	boolean isLocked();

	boolean isSelectable();

	boolean isPercent();

	void setPercent(boolean percent);

	boolean isPiesWeighted();

	void setPiesWeighted(boolean weighted);

	void setStacked(boolean stacked);

	boolean isVarySeriesColors();

	void setVarySeriesColors(boolean vary);

	/**
	 * Both this and setYAxisCount take a notify flag beside the value.
	 */
	void set3Dimensional(boolean threeD, boolean notify);

	void setYAxisCount(int count, boolean notify);
}
