/*
 * Declares the series operations used outside its package, implemented here by SeriesCollection.
 * It covers trend line counts and removal, error bar lookup, order and type changes, visibility
 * and angle, and format exchange. getPointCount counts trend lines and getDataPointCount counts
 * data points. Only the members that check arguments or limits declare F1Exception.
 */
package com.f1j.chart;

import com.quavivan.util.Array;
import com.quavivan.util.F1Exception;

public interface SeriesCollectionView
{
	int addSeriesChecked() throws F1Exception;
	boolean supportsType(short type);
	void refreshRange();
	double getDefaultValue(boolean useErrorBars);
	int getSeriesCountFor();
	ChartSeriesFormat2 getModel();
	DataLabels getAxis();
	int getMinimumIndex();
	/**
	 * Returns the ChartDataPoint view of a point, while getKey returns the DataPoint class itself.
	 */
	ChartDataPoint getPointAsSeries(int seriesIndex);
	int getSeriesCount();
	String[] getSeriesNames();
	ErrorBarsModel getSeriesByType(short type) throws F1Exception;
	Format createFormat() throws F1Exception;
	int getChartIndex();
	String getTitleText();
	int getOwnerIndex();
	int getIndexInOwner();
	SeriesGroupView getOwnerRef();
	int countActiveSeries();
	short getParentType();
	Array getSeriesList(boolean primary);
	Array getVisibleGroups();
	/**
	 * In SeriesCollection this is getErrorBars(true).
	 */
	PointList getErrorBarsValues();
	PointList getErrorBars(boolean includeAll);
	int getAngle();
	TrendLineProperties getPointGroup(int pointIndex);
	int getPointCount();
	int getDataPointCount();
	boolean isCompound();
	void setLayerIndex(int layerIndex) throws F1Exception;
	int getTypeIndexAlias();
	boolean isHidden();
	boolean isSpecialDisplay();
	boolean hasModelRange() ;
	void removeAt(int pointIndex) throws F1Exception;
	void setHidden(boolean hidden);
	void setFormat(Format format) throws F1Exception;
	void setVisible(boolean visible);
	void setPosition(int position);
	void setIndex(int newIndex) throws F1Exception;
	void setType(short type);
	void setAngle(int angle);
	void setChartType(int typeIndex) throws F1Exception;
	DataLabels getDataLabel();
	String[] getDataPointNames();
	int getLabelCount();
	int getOverlap();
	int getStackCount();
	boolean isDrawBarsAsLines();
	void setDrawBarsAsLines(boolean asLines);
	boolean isInvertNegative();
	void setInvertNegative(boolean invert);
	void setFormatIndex(int formatIndex);
	int getId();
	DataPoint getKey(int pointIndex);
}
