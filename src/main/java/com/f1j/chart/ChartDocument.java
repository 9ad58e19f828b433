package com.f1j.chart;

import com.f1j.mvc.SheetChartRef;
import com.quavivan.drawing.DrawAction;
import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.DrawingAction;
import com.quavivan.drawing.DrawingGroup;
import com.quavivan.drawing.ShapeFormat;
import com.quavivan.paint.Palette;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;

/**
 * A chart as a document: what ChartModelImpl and the chart dialogs work on, and what the owner
 * of a chart (the sheet object holding it) gives the chart's ChartContext2: the book the data
 * comes from, the drawing container, the palette and number formats, the lock, and the
 * notifications when the chart's shape is changed on the sheet. ChartContext2 is the document of
 * a chart on its own; inside a sheet it hands the owner's part on to the owner.
 */
public interface ChartDocument
{
	// ---- owner side ----

	Group getGroup();

	/**
	 * ChartDataSource is itself a ChartBook, so a chart holding its own values can act as the book
	 * its data comes from.
	 */
	ChartBook getBook();

	ChartBook createBook();

	void setBook(ChartBook book);

	void setOwner(ChartContext2 owner);

	ChartHost getOwner();

	Object clone(ChartBook book);

	void copy(ChartDocument target, ChartBook book);

	DrawingGroup getDrawingContainer();

	Palette getPalette();

	ShapeFormat getDrawingFormat();

	/**
	 * getFormatIndex and getFormatCode translate between a number format code and its index among
	 * the owner's formats.
	 */
	int getFormatIndex(String formatCode);

	String getFormatCode(int formatIndex);

	ChartSettings getSettings();

	String[] getNames(int textArrayIndex, BasicLocaleInfo localeInfo);

	String[] getLocalizedNames(int textArrayIndex, BasicLocaleInfo localeInfo);

	SheetChartRef createLink(String name) throws F1Exception;

	boolean hasData();

	boolean isAutoSize();

	void markModified();

	DrawAction createDrawAction(DrawingAction action);

	/**
	 * These notify after a shape of the chart was added, removed, moved, resized, rotated, flipped
	 * or reordered on the sheet.
	 */
	void addShape(DrawObject shape);

	void removeShape(DrawObject shape);

	void moveShape(DrawObject shape);

	void resizeShape(DrawObject shape);

	void rotateShape(DrawObject shape);

	void flipShape(DrawObject shape);

	void setShapeOrder(DrawObject shape);

	/**
	 * Pair every getLock with releaseLock, also when the work in between throws.
	 */
	void getLock();

	void releaseLock();

	ChartOptions getOptions();

	// ---- chart side ----

	ChartDocument duplicate();

	void copyFrom(ChartDocument source);

	void mergeFrom(ChartDocument source);

	void setFormats(ChartFormats formats);

	Format newFormat();

	Format buildFormat();

	void applyFormat(Format format) throws F1Exception;

	short getChartType();

	void setChartTypeWith(short type, boolean rebuild, boolean fillArrays);

	void setGroupIndex(int index);

	ChartSeriesView getAxis(short axisType, int axisIndex) throws F1Exception;

	SeriesCollectionView getSeriesCollection(int index) throws F1Exception;

	SeriesCollectionView getSeriesCollection(String name) throws F1Exception;

	TrendLineProperties getTrendLine(int seriesIndex, int index) throws F1Exception;

	/**
	 * The values held by the chart itself, as against the cells of the book getBook gives.
	 */
	ChartDataSource getDataSource();

	XAxisModel getLegend();

	ChartModel3 getModel();

	ChartTitle getTitle();

	ChartDataPoint getDataPoint(int seriesIndex, int pointIndex) throws F1Exception;

	/** The entry of the legend at index (a series, or a point when the legend lists points). */
	ChartLegendEntry getLegendEntry(int index) throws F1Exception;

	ChartPrintSettings getPrintSettings();

	void addListener(ChartListener listener);

	void removeListener(ChartListener listener);

	void onSeriesRemoved(int index);

	void resetLayout();

	boolean isAutomaticFormat();

	void setAutomaticFormat(boolean automatic);

	boolean isAutomaticLayout();

	void setAutomaticLayout(boolean automatic);

	boolean isChanged();

	void setModified(boolean modified);

	void setRepaintNeeded(boolean repaint);

	boolean isDataSaved();

	boolean isFrameVisible();

	void setBorderVisible(boolean visible);

	void setGridVisible(boolean visible);

	boolean isLegendAutoPlaced();

	boolean isPrinted();

	boolean isSeriesSorted();

	boolean isTitleVisible();

	void setOptionEnabled(boolean enabled);
}
