/*
 * Declares the whole contract of a chart model. It covers axes and their scales, series, data
 * points and labels, trend lines, error bars, legend, gridlines, print settings and selection,
 * plus listeners, locking and layout. Most settings come in two shapes. One form takes no target
 * argument. The other names its target explicitly: by a short and an int for axis members, or by
 * one or two ints for series, point and trend line members. Setters repeat that shape and put the
 * new value last. Nearly every setter and many getters declare F1Exception, so callers must handle
 * it even on reads.
 */
package com.f1j.chart;

import com.quavivan.drawing.DrawingModel;
import com.f1j.mvc.SheetChartRef;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidArgumentException;
import com.quavivan.util.UnsupportedFeatureException;

/**
 * Every implementer inherits whatever Constants declares, and implementations can use it
 * unqualified. Only signatures are fixed here, so value ranges, validation, and which target a
 * no-argument overload acts on all come from the implementation.
 */
public interface ChartModel
  extends Constants
{
  /**
   * Returns the ChartModel type itself, so the result can stand in wherever the original is used.
   * Nothing in this signature says how much state the two share.
   */
  ChartModel copy();
  
  /**
   * The listener is registered against this model. removeChartListener is the counterpart that
   * takes the same listener object off again.
   */
  void addChartListener(ChartListener paramChartListener);
  
  /**
   * The no-argument form and the int overload below both return an int and may fail with
   * F1Exception. The overload adds one target argument that this form leaves out.
   */
  int addTrendLine()
    throws F1Exception;
  
  int addTrendLine(int paramInt)
    throws F1Exception;
  
  /**
   * Declares F1Exception, so a failed apply reaches the caller as that checked exception rather
   * than as a return value.
   */
  void applyFileEntry(ChartFileEntry paramChartFileEntry)
    throws F1Exception;
  
  /**
   * Declares no exception and returns a Format. That type is what getChartFormat, setSeriesFormat,
   * setAxisFormat and the other format accessors pass around.
   */
  Format createFormat();
  
  /**
   * Takes a single String and may fail with F1Exception, for example when the implementation
   * cannot build a reference from it.
   */
  SheetChartRef createSheetRef(String paramString)
    throws F1Exception;
  
  /**
   * Declares F1Exception, unlike invalidate further down, which declares none. Callers of doLayout
   * must be ready for it to fail.
   */
  void doLayout()
    throws F1Exception;
  
  /**
   * Has only a no-argument form, like getAxisDirection and getAxisType. These three cannot be
   * asked about an explicitly named axis.
   */
  int getAxisCount()
    throws F1Exception;
  
  int getAxisDirection()
    throws F1Exception;
  
  /**
   * Axis formats exist only in the explicit (short, int) shape. setAxisFormat takes the same two
   * arguments followed by the Format.
   */
  Format getAxisFormat(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * This starts the axis scale pairs: a no-argument read, then a read taking a short and an int.
   * The setters add the value last, so setAxisLengthRatio(int) matches setAxisLengthRatio(short,
   * int, int).
   */
  int getAxisLengthRatio()
    throws F1Exception;
  
  int getAxisLengthRatio(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * Intersection, major and minor unit, maximum and minimum are doubles. Divisions, tick and label
   * frequencies, length ratio and unit interval are ints.
   */
  double getAxisScaleIntersection()
    throws F1Exception;
  
  double getAxisScaleIntersection(short paramShort, int paramInt)
    throws F1Exception;
  
  int getAxisScaleMajorDivisions()
    throws F1Exception;
  
  int getAxisScaleMajorDivisions(short paramShort, int paramInt)
    throws F1Exception;
  
  double getAxisScaleMajorUnit()
    throws F1Exception;
  
  double getAxisScaleMajorUnit(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * Has no (short, int) overload, and neither has getAxisScaleMajorUnitType.
   * setAxisScaleMajorUnitAndInterval(short, int) writes both in one call; its argument types match
   * these two return types.
   */
  int getAxisScaleMajorUnitInterval()
    throws F1Exception;
  
  short getAxisScaleMajorUnitType()
    throws F1Exception;
  
  double getAxisScaleMaximum()
    throws F1Exception;
  
  double getAxisScaleMaximum(short paramShort, int paramInt)
    throws F1Exception;
  
  double getAxisScaleMinimum()
    throws F1Exception;
  
  double getAxisScaleMinimum(short paramShort, int paramInt)
    throws F1Exception;
  
  int getAxisScaleMinorDivisions()
    throws F1Exception;
  
  int getAxisScaleMinorDivisions(short paramShort, int paramInt)
    throws F1Exception;
  
  double getAxisScaleMinorUnit()
    throws F1Exception;
  
  double getAxisScaleMinorUnit(short paramShort, int paramInt)
    throws F1Exception;
  
  int getAxisScaleTickFrequency()
    throws F1Exception;
  
  int getAxisScaleTickFrequency(short paramShort, int paramInt)
    throws F1Exception;
  
  int getAxisScaleTickLabelFrequency()
    throws F1Exception;
  
  int getAxisScaleTickLabelFrequency(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * The scale type is a short code. It is read and written through the same two shapes as the
   * other scale settings.
   */
  short getAxisScaleType()
    throws F1Exception;
  
  short getAxisScaleType(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * The short unit returned here and the int interval from getAxisScaleUnitInterval are written
   * together by setAxisScaleUnitAndInterval. That setter exists with and without an explicit axis.
   */
  short getAxisScaleUnit()
    throws F1Exception;
  
  short getAxisScaleUnit(short paramShort, int paramInt)
    throws F1Exception;
  
  int getAxisScaleUnitInterval()
    throws F1Exception;
  
  int getAxisScaleUnitInterval(short paramShort, int paramInt)
    throws F1Exception;
  
  Format getAxisTitleFormat(short paramShort, int paramInt)
    throws F1Exception;
  
  short getAxisType()
    throws F1Exception;
  
  /**
   * The bar gap getters declare no exception, while setBarGapRatio and
   * setBarGapRatioBetweenCategories both declare F1Exception.
   */
  int getBarGapRatio();
  
  int getBarGapRatioBetweenCategories();
  
  int getBubbleSize();
  
  SeriesOptions getChartArea();
  
  Format getChartFormat();
  
  /**
   * Unlike most plain accessors around it, this one declares F1Exception.
   */
  ChartGroup getChartGroup()
    throws F1Exception;
  
  ChartModel3D getChartModel3D();
  
  Format getChartTitleFormat();
  
  /**
   * Returns a short code and declares no exception. The matching setChartType declares both
   * InvalidArgumentException and F1Exception.
   */
  short getChartType();
  
  /**
   * setChartView below takes the same ChartModel2 type this getter returns.
   */
  ChartModel2 getChartView();
  
  void setChartView(ChartModel2 paramChartView);
  
  /**
   * Data label formats come in a one-int and a two-int form. setDataLabelFormat mirrors both with
   * the Format appended.
   */
  Format getDataLabelFormat(int paramInt)
    throws F1Exception;
  
  Format getDataLabelFormat(int paramInt1, int paramInt2)
    throws F1Exception;
  
  Format getDataLabelLinesFormat();
  
  /**
   * The text is read separately from isDataLabelAutomaticText. setDataLabelText writes text and
   * flag together.
   */
  String getDataLabelText()
    throws F1Exception;
  
  String getDataLabelText(int paramInt1, int paramInt2)
    throws F1Exception;
  
  /**
   * Both the no-argument and the one-int form may fail with F1Exception.
   */
  int getDataPointCount()
    throws F1Exception;
  
  int getDataPointCount(int paramInt)
    throws F1Exception;
  
  int getDataPointExplosion()
    throws F1Exception;
  
  int getDataPointExplosion(int paramInt1, int paramInt2)
    throws F1Exception;
  
  Format getDataPointFormat(int paramInt1, int paramInt2)
    throws F1Exception;
  
  /**
   * Returns a String array built from the String argument and may fail with F1Exception. By
   * contrast, getLegendNames and getSeriesNames take no argument and declare no exception.
   */
  String[] getDataPointNames(String paramString)
    throws F1Exception;
  
  ChartDataSource getDataSource();
  
  ChartDocument getDocument();
  
  int getDoughnutPercent();
  
  Format getDownBarsFormat();
  
  DrawingModel getDrawingModel();
  
  Format getDropLinesFormat();
  
  /**
   * Error bar members are keyed by a short. Only this type getter also has a no-argument form.
   */
  short getErrorBarType()
    throws F1Exception;
  
  short getErrorBarType(short paramShort)
    throws F1Exception;
  
  /**
   * Reads one double per short key. setErrorBarValue takes the same short followed by the new
   * double.
   */
  double getErrorBarValue(short paramShort)
    throws F1Exception;
  
  int getExplosion();
  
  Format getHighLowLinesFormat();
  
  Format getLegendFormat();
  
  Format getLegendItemFormat(int paramInt)
    throws F1Exception;
  
  /**
   * Declares no exception, like getSeriesNames. Both return arrays without needing a target
   * argument.
   */
  String[] getLegendNames();
  
  short getLegendPlacement();
  
  /**
   * Has no return value and declares no checked exception. releaseLock and isLocked are the
   * members that go with it.
   */
  void getLock();
  
  Format getMajorGridFormat(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * All eight tick length methods declare UnsupportedFeatureException besides F1Exception: major
   * and minor, get and set, each in two shapes. The tick style methods declare only F1Exception.
   */
  int getMajorTickLength()
    throws UnsupportedFeatureException, F1Exception;
  
  int getMajorTickLength(short paramShort, int paramInt)
    throws UnsupportedFeatureException, F1Exception;
  
  short getMajorTickStyle()
    throws F1Exception;
  
  short getMajorTickStyle(short paramShort, int paramInt)
    throws F1Exception;
  
  Format getMinorGridFormat(short paramShort, int paramInt)
    throws F1Exception;
  
  int getMinorTickLength()
    throws UnsupportedFeatureException, F1Exception;
  
  int getMinorTickLength(short paramShort, int paramInt)
    throws UnsupportedFeatureException, F1Exception;
  
  short getMinorTickStyle()
    throws F1Exception;
  
  short getMinorTickStyle(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * The print getters declare no exception. Among print setters, only setPrintPaperSize,
   * setPrintScale and setPrintSize declare F1Exception; the margin and flag setters declare none.
   */
  short getPlotEmptyValuesType();
  
  Format getPlotFormat();
  
  double getPrintBottomMargin();
  
  double getPrintLeftMargin();
  
  short getPrintPaperSize();
  
  double getPrintRightMargin();
  
  int getPrintScale();
  
  short getPrintSize();
  
  double getPrintTopMargin();
  
  /**
   * setSelection declares F1Exception, while this getter, hasSelection and getSelectionState do
   * not.
   */
  Selection getSelection();
  
  Format getSelectionFormat()
    throws F1Exception;
  
  /**
   * Counting series cannot fail, but getSeriesName(int) declares F1Exception.
   */
  int getSeriesCount();
  
  int getSeriesDisplayOrder()
    throws F1Exception;
  
  int getSeriesDisplayOrder(int paramInt)
    throws F1Exception;
  
  Format getSeriesFormat(int paramInt)
    throws F1Exception;
  
  int getSeriesGroupIndex()
    throws F1Exception;
  
  /**
   * Declares F1Exception, whereas getSelectedSeriesIndex further down returns an int with no
   * checked exception.
   */
  int getSeriesIndex()
    throws F1Exception;
  
  Format getSeriesLinesFormat();
  
  String getSeriesName(int paramInt)
    throws F1Exception;
  
  String[] getSeriesNames();
  
  short getSeriesType()
    throws F1Exception;
  
  short getSeriesType(int paramInt)
    throws F1Exception;
  
  int getSeriesYAxisIndex()
    throws F1Exception;
  
  int getSeriesYAxisIndex(int paramInt)
    throws F1Exception;
  
  int getStartAngle();
  
  short getTickLabelPosition()
    throws F1Exception;
  
  short getTickLabelPosition(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * The trend line count has a no-argument and a one-int form. The per-line getters that follow
   * use two ints instead.
   */
  int getTrendLineCount()
    throws F1Exception;
  
  int getTrendLineCount(int paramInt)
    throws F1Exception;
  
  /**
   * Trend line forecasts, intercept, order, period, text and type share the same two shapes: no
   * arguments, or two ints.
   */
  double getTrendLineForecastBackward()
    throws F1Exception;
  
  double getTrendLineForecastBackward(int paramInt1, int paramInt2)
    throws F1Exception;
  
  double getTrendLineForecastForward()
    throws F1Exception;
  
  double getTrendLineForecastForward(int paramInt1, int paramInt2)
    throws F1Exception;
  
  Format getTrendLineFormat(int paramInt1, int paramInt2)
    throws F1Exception;
  
  double getTrendLineIntercept()
    throws F1Exception;
  
  double getTrendLineIntercept(int paramInt1, int paramInt2)
    throws F1Exception;
  
  int getTrendLineOrder()
    throws F1Exception;
  
  int getTrendLineOrder(int paramInt1, int paramInt2)
    throws F1Exception;
  
  int getTrendLinePeriod()
    throws F1Exception;
  
  int getTrendLinePeriod(int paramInt1, int paramInt2)
    throws F1Exception;
  
  String getTrendLineText()
    throws F1Exception;
  
  String getTrendLineText(int paramInt1, int paramInt2)
    throws F1Exception;
  
  short getTrendLineType()
    throws F1Exception;
  
  short getTrendLineType(int paramInt1, int paramInt2)
    throws F1Exception;
  
  SelectionState getSelectionState();
  
  Format getUpBarsFormat();
  
  /**
   * Declares no exception, but setYAxisCount declares F1Exception.
   */
  int getYAxisCount();
  
  /**
   * This is the only name query here that takes a BasicLocaleInfo, alongside an int. It declares
   * no exception.
   */
  String[] getCategoryNames(int paramInt, BasicLocaleInfo paramBasicLocaleInfo);
  
  boolean hasSelection();
  
  /**
   * Declares no checked exception, so it can be called where F1Exception cannot be handled, unlike
   * doLayout.
   */
  void invalidate();
  
  /**
   * isChanged and isModified are separate members with the same signature. Neither is defined in
   * terms of the other here.
   */
  boolean isChanged();
  
  boolean is3Dimensional();
  
  boolean isAutoScaleFont();
  
  boolean isAutomaticColor();
  
  boolean isAutomaticLayout();

  /**
   * True when the selected element has a position or size set by hand.
   */
  boolean isCustomLayout();

  /**
   * True when the plot area has a position or size set by hand.
   */
  boolean isCustomPlotLayout();

  /**
   * Gives the selected element back its automatic position and size.
   */
  void resetSelectionLayout()
    throws F1Exception;

  /**
   * False for chart types drawn without axes (pie and doughnut).
   */
  boolean hasAxes();

  /**
   * True when a series (selection type 9) or a data point (type 11) is selected.
   */
  boolean hasSeriesFormat();

  /**
   * True when something with a format is selected.
   */
  boolean hasFormat();

  /**
   * Returns an int without declaring F1Exception, unlike getSeriesIndex.
   */
  int getSelectedSeriesIndex();

  /**
   * Declares no exception. The setter-side setActivePoint declares F1Exception.
   */
  int getSelectedPointIndex();

  /**
   * Drops the selection, so nothing is selected.
   */
  void resetSelection();

  /**
   * True when the selected axis shares its scale with the other axis group.
   */
  boolean isAxisLinked()
    throws F1Exception;

  /**
   * True when the selected axis format may be applied to every axis: an axis is selected and the
   * chart has more than one axis group.
   */
  boolean canApplyToAll();

  /**
   * Takes the selected pie slice back into the pie.
   */
  void clearExplosion();

  /**
   * A plain accessor that declares no exception.
   */
  ChartHost getChartHost();

  /**
   * False for a chart that only shows itself (previews), which ignores mouse input.
   */
  void setInteractive(boolean interactive);

  /**
   * True when the selected axis can switch between category and time scale.
   */
  boolean supportsAxisScaleType()
    throws F1Exception;

  /**
   * Declares no exception. It sits beside getBubbleSize and setBubbleSize, and the setter declares
   * F1Exception.
   */
  boolean supportsBubbleSize();

  /**
   * Declares no exception and takes no argument.
   */
  boolean supportsLeaderLines();

  /**
   * Has only the no-argument form. isAxisScaleCrossBetween and setAxisScaleCrossBetween also exist
   * with an explicit axis.
   */
  boolean isAxisScaleCrossBetweenAvailable()
    throws F1Exception;

  /**
   * True when the tick frequency follows the time scale and cannot be edited.
   */
  boolean isAxisScaleTickFrequencyLocked()
    throws F1Exception;

  /**
   * Has only the no-argument form and no setter of the same name. setAxisScaleTickLabelInterval
   * takes an int together with a boolean.
   */
  boolean isAxisScaleAutoTickLabelFrequency()
    throws F1Exception;
  
  /**
   * Axis visibility flags follow the usual pair: no arguments, or a short and an int.
   */
  boolean isAxisAdjacentVisible()
    throws F1Exception;
  
  boolean isAxisAdjacentVisible(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * Has only the no-argument form, and so does setAxisScaleAutoBaseUnit(boolean).
   */
  boolean isAxisScaleAutoBaseUnit()
    throws F1Exception;
  
  boolean isAxisScaleAutoMajorUnit()
    throws F1Exception;
  
  boolean isAxisScaleAutoMajorUnit(short paramShort, int paramInt)
    throws F1Exception;
  
  boolean isAxisScaleAutomatic()
    throws F1Exception;
  
  boolean isAxisScaleAutomatic(short paramShort, int paramInt)
    throws F1Exception;
  
  boolean isAxisScaleAutomaticIntersection()
    throws F1Exception;
  
  boolean isAxisScaleAutomaticIntersection(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * Has only the no-argument form. No setter shares this exact name.
   */
  boolean isAxisScaleAutomaticUnit()
    throws F1Exception;
  
  boolean isAxisScaleAutoMaximum()
    throws F1Exception;
  
  boolean isAxisScaleAutoMaximum(short paramShort, int paramInt)
    throws F1Exception;
  
  boolean isAxisScaleAutoMinimum()
    throws F1Exception;
  
  boolean isAxisScaleAutoMinimum(short paramShort, int paramInt)
    throws F1Exception;
  
  boolean isAxisScaleAutoMinorUnit()
    throws F1Exception;
  
  boolean isAxisScaleAutoMinorUnit(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * The getter pair here is matched by setAxisScaleCrossBetween in both shapes.
   * isAxisScaleCrossBetweenAvailable above has only the no-argument form.
   */
  boolean isAxisScaleCrossBetween()
    throws F1Exception;
  
  boolean isAxisScaleCrossBetween(short paramShort, int paramInt)
    throws F1Exception;
  
  boolean isAxisScaleCrossMax()
    throws F1Exception;
  
  boolean isAxisScaleCrossMax(short paramShort, int paramInt)
    throws F1Exception;
  
  boolean isAxisScaleLogarithmic()
    throws F1Exception;
  
  boolean isAxisScaleLogarithmic(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * Has only the no-argument form and declares F1Exception.
   */
  boolean isAxisScaleMajorUnitTimeBased()
    throws F1Exception;
  
  boolean isAxisScaleReversed()
    throws F1Exception;
  
  boolean isAxisScaleReversed(short paramShort, int paramInt)
    throws F1Exception;
  
  boolean isAxisVisible()
    throws F1Exception;
  
  boolean isAxisVisible(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * The text itself is read through getDataLabelText. Both are written at once by
   * setDataLabelText, whose trailing boolean sits beside the String.
   */
  boolean isDataLabelAutomaticText()
    throws F1Exception;
  
  boolean isDataLabelAutomaticText(int paramInt1, int paramInt2)
    throws F1Exception;
  
  boolean isDataLabelLinesVisible();
  
  boolean isDropLinesVisible();
  
  /**
   * Error bar flags take only the short key and have no no-argument form.
   */
  boolean isErrorBarCustom(short paramShort)
    throws F1Exception;
  
  boolean isErrorBarVisible(short paramShort)
    throws F1Exception;
  
  boolean isHighLowLinesVisible();
  
  /**
   * Comes in three shapes: no arguments, one int, two ints. setInvertNegative has the same three
   * with the boolean appended.
   */
  boolean isInvertNegative()
    throws F1Exception;
  
  boolean isInvertNegative(int paramInt)
    throws F1Exception;
  
  boolean isInvertNegative(int paramInt1, int paramInt2)
    throws F1Exception;
  
  boolean isLegendVisible();
  
  boolean isMajorGridVisible()
    throws F1Exception;
  
  boolean isMajorGridVisible(short paramShort, int paramInt)
    throws F1Exception;
  
  boolean isMinorGridVisible()
    throws F1Exception;
  
  boolean isMinorGridVisible(short paramShort, int paramInt)
    throws F1Exception;
  
  /**
   * The flag is read and written without any target argument or checked exception.
   */
  boolean isNumberFormatLinked();
  
  boolean isOpenCloseBarsVisible();
  
  boolean isPiesWeighted();
  
  boolean isPlotVisibleOnly();
  
  boolean isPlotPercent();
  
  boolean isPlotStacked();
  
  boolean isPrintDraft();
  
  boolean isPrintHCenter();
  
  boolean isPrintLandscape();
  
  boolean isPrintNoColor();
  
  boolean isPrintVCenter();
  
  /**
   * The no-argument and one-int forms both declare F1Exception, as do both
   * setSeriesDrawBarsAsLines forms.
   */
  boolean isSeriesDrawBarsAsLines()
    throws F1Exception;
  
  boolean isSeriesDrawBarsAsLines(int paramInt)
    throws F1Exception;
  
  boolean isSeriesLinesVisible();
  
  boolean isSmoothed();
  
  /**
   * The intercept value is read separately through getTrendLineIntercept. setTrendLineIntercept
   * writes the double and the boolean in one call.
   */
  boolean isTrendLineAutomaticIntercept()
    throws F1Exception;
  
  boolean isTrendLineAutomaticIntercept(int paramInt1, int paramInt2)
    throws F1Exception;
  
  /**
   * The text itself comes from getTrendLineText. setTrendLineText takes the String together with a
   * boolean.
   */
  boolean isTrendLineAutomaticText()
    throws F1Exception;
  
  boolean isTrendLineAutomaticText(int paramInt1, int paramInt2)
    throws F1Exception;
  
  /**
   * The equation and R-squared flags exist only in the no-argument form, for both getter and
   * setter.
   */
  boolean isTrendLineDisplayEquation()
    throws F1Exception;
  
  boolean isTrendLineDisplayRSquared()
    throws F1Exception;
  
  boolean isVarySeriesColors();
  
  void releaseLock();
  
  void removeChartListener(ChartListener paramChartListener);
  
  /**
   * Legend items can be removed with no argument or by int. Both forms declare F1Exception.
   */
  void removeLegendItem()
    throws F1Exception;
  
  void removeLegendItem(int paramInt)
    throws F1Exception;
  
  /**
   * Trend lines are removed in three shapes: no arguments, one int, or two ints. addTrendLine has
   * only the first two.
   */
  void removeTrendLine()
    throws F1Exception;
  
  void removeTrendLine(int paramInt)
    throws F1Exception;
  
  void removeTrendLine(int paramInt1, int paramInt2)
    throws F1Exception;
  
  /**
   * Declares no exception. getChartModel3D is the separate accessor for 3-D settings.
   */
  void set3Dimensional(boolean paramBoolean);
  
  /**
   * setActiveSeries and setActivePoint each take one int and declare F1Exception.
   */
  void setActiveSeries(int paramInt)
    throws F1Exception;
  
  void setActivePoint(int paramInt)
    throws F1Exception;
  
  void setAutoScaleFont(boolean paramBoolean);
  
  void setAutomaticColor(boolean paramBoolean);
  
  void setAutomaticLayout(boolean paramBoolean);
  
  void setAxisAdjacentVisible(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisAdjacentVisible(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisFormat(short paramShort, int paramInt, Format paramFormat)
    throws F1Exception;
  
  void setAxisLengthRatio(int paramInt)
    throws F1Exception;
  
  void setAxisLengthRatio(short paramShort, int paramInt1, int paramInt2)
    throws F1Exception;
  
  void setAxisScaleAutoBaseUnit(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleAutoMajorUnit(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleAutoMajorUnit(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleAutomatic(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleAutomatic(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleAutoMaximum(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleAutoMaximum(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleAutoMinimum(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleAutoMinimum(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleAutoMinorUnit(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleAutoMinorUnit(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleCrossBetween(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleCrossBetween(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleCrossMax(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleCrossMax(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  /**
   * Takes the intercept value and a boolean in one call. Reads are split between
   * getAxisScaleIntersection and isAxisScaleAutomaticIntersection.
   */
  void setAxisScaleIntersection(double paramDouble, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleIntersection(short paramShort, int paramInt, double paramDouble, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleLogarithmic(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleLogarithmic(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleMajorUnit(double paramDouble)
    throws F1Exception;
  
  void setAxisScaleMajorUnit(short paramShort, int paramInt, double paramDouble)
    throws F1Exception;
  
  /**
   * Writes a short and an int together with no axis arguments. The reads are
   * getAxisScaleMajorUnitType and getAxisScaleMajorUnitInterval.
   */
  void setAxisScaleMajorUnitAndInterval(short paramShort, int paramInt)
    throws F1Exception;
  
  void setAxisScaleMajorDivisions(int paramInt)
    throws F1Exception;
  
  void setAxisScaleMajorDivisions(short paramShort, int paramInt1, int paramInt2)
    throws F1Exception;
  
  void setAxisScaleMinorDivisions(int paramInt)
    throws F1Exception;
  
  void setAxisScaleMinorDivisions(short paramShort, int paramInt1, int paramInt2)
    throws F1Exception;
  
  void setAxisScaleMinorUnit(double paramDouble)
    throws F1Exception;
  
  void setAxisScaleMinorUnit(short paramShort, int paramInt, double paramDouble)
    throws F1Exception;
  
  void setAxisScaleReversed(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleReversed(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleTickFrequency(int paramInt)
    throws F1Exception;
  
  void setAxisScaleTickFrequency(short paramShort, int paramInt1, int paramInt2)
    throws F1Exception;
  
  void setAxisScaleTickLabelFrequency(int paramInt)
    throws F1Exception;
  
  /**
   * Pairs an int with a boolean, unlike the two setAxisScaleTickLabelFrequency overloads around
   * it, which take only ints.
   */
  void setAxisScaleTickLabelInterval(int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setAxisScaleTickLabelFrequency(short paramShort, int paramInt1, int paramInt2)
    throws F1Exception;
  
  void setAxisScaleType(short paramShort)
    throws F1Exception;
  
  void setAxisScaleType(short paramShort1, int paramInt, short paramShort2)
    throws F1Exception;
  
  /**
   * The four-argument overload below adds the axis short and int in front of the unit short and
   * interval int.
   */
  void setAxisScaleUnitAndInterval(short paramShort, int paramInt)
    throws F1Exception;
  
  void setAxisScaleUnitAndInterval(short paramShort1, int paramInt1, short paramShort2, int paramInt2)
    throws F1Exception;
  
  /**
   * Sets two doubles in one call. Reading them back takes separate calls to getAxisScaleMinimum
   * and getAxisScaleMaximum.
   */
  void setAxisScaleValueRange(double paramDouble1, double paramDouble2)
    throws F1Exception;
  
  void setAxisScaleValueRange(short paramShort, int paramInt, double paramDouble1, double paramDouble2)
    throws F1Exception;
  
  void setAxisTitleFormat(short paramShort, int paramInt, Format paramFormat)
    throws F1Exception;
  
  void setAxisVisible(boolean paramBoolean)
    throws F1Exception;
  
  void setAxisVisible(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setBarGapRatio(int paramInt)
    throws F1Exception;
  
  void setBarGapRatioBetweenCategories(int paramInt)
    throws F1Exception;
  
  void setBubbleSize(int paramInt)
    throws F1Exception;
  
  void setChartFormat(Format paramFormat)
    throws F1Exception;
  
  void setChartTitleFormat(Format paramFormat)
    throws F1Exception;
  
  /**
   * The only setter here declaring InvalidArgumentException besides F1Exception, so callers may
   * need to catch both.
   */
  void setChartType(short paramShort)
    throws InvalidArgumentException, F1Exception;
  
  /**
   * Takes one int and declares F1Exception. It is distinct from setActiveSeries, which has the
   * same signature.
   */
  void setCurrentSeries(int paramInt)
    throws F1Exception;
  
  void setDataLabelFormat(int paramInt, Format paramFormat)
    throws F1Exception;
  
  void setDataLabelFormat(int paramInt1, int paramInt2, Format paramFormat)
    throws F1Exception;
  
  void setDataLabelLinesFormat(Format paramFormat)
    throws F1Exception;
  
  void setDataLabelLinesVisible(boolean paramBoolean);
  
  /**
   * The four-argument overload adds two int targets in front of the String and boolean.
   */
  void setDataLabelText(String paramString, boolean paramBoolean)
    throws F1Exception;
  
  void setDataLabelText(int paramInt1, int paramInt2, String paramString, boolean paramBoolean)
    throws F1Exception;
  
  void setDataPointExplosion(int paramInt)
    throws F1Exception;
  
  void setDataPointExplosion(int paramInt1, int paramInt2, int paramInt3)
    throws F1Exception;
  
  void setDataPointFormat(int paramInt1, int paramInt2, Format paramFormat)
    throws F1Exception;
  
  void setDoughnutPercent(int paramInt)
    throws F1Exception;
  
  void setDownBarsFormat(Format paramFormat)
    throws F1Exception;
  
  void setDropLinesFormat(Format paramFormat)
    throws F1Exception;
  
  void setDropLinesVisible(boolean paramBoolean);
  
  /**
   * Unlike the other error bar setters, it takes no short key and declares no exception.
   */
  void setErrorBarEnabled(boolean paramBoolean);
  
  /**
   * Takes two shorts: the first matches the key that getErrorBarType(short) reads.
   */
  void setErrorBarType(short paramShort1, short paramShort2)
    throws F1Exception;
  
  void setErrorBarCustom(short paramShort, boolean paramBoolean)
    throws F1Exception;
  
  void setErrorBarValue(short paramShort, double paramDouble)
    throws F1Exception;
  
  void setErrorBarVisible(short paramShort, boolean paramBoolean)
    throws F1Exception;
  
  void setExplosion(int paramInt)
    throws F1Exception;
  
  void setHighLowLinesFormat(Format paramFormat)
    throws F1Exception;
  
  void setHighLowLinesVisible(boolean paramBoolean);
  
  void setInvertNegative(boolean paramBoolean)
    throws F1Exception;
  
  void setInvertNegative(int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setInvertNegative(int paramInt1, int paramInt2, boolean paramBoolean)
    throws F1Exception;
  
  void setLegendFormat(Format paramFormat)
    throws F1Exception;
  
  void setLegendItemFormat(int paramInt, Format paramFormat)
    throws F1Exception;
  
  void setLegendPlacement(short paramShort)
    throws F1Exception;
  
  void setLegendVisible(boolean paramBoolean);
  
  void setMajorGridFormat(short paramShort, int paramInt, Format paramFormat)
    throws F1Exception;
  
  void setMajorGridVisible(boolean paramBoolean)
    throws F1Exception;
  
  void setMajorGridVisible(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setMajorTickLength(int paramInt)
    throws UnsupportedFeatureException, F1Exception;
  
  void setMajorTickLength(short paramShort, int paramInt1, int paramInt2)
    throws UnsupportedFeatureException, F1Exception;
  
  void setMajorTickStyle(short paramShort)
    throws F1Exception;
  
  void setMajorTickStyle(short paramShort1, int paramInt, short paramShort2)
    throws F1Exception;
  
  void setMinorGridFormat(short paramShort, int paramInt, Format paramFormat)
    throws F1Exception;
  
  void setMinorGridVisible(boolean paramBoolean)
    throws F1Exception;
  
  void setMinorGridVisible(short paramShort, int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setMinorTickLength(int paramInt)
    throws UnsupportedFeatureException, F1Exception;
  
  void setMinorTickLength(short paramShort, int paramInt1, int paramInt2)
    throws UnsupportedFeatureException, F1Exception;
  
  void setMinorTickStyle(short paramShort)
    throws F1Exception;
  
  void setMinorTickStyle(short paramShort1, int paramInt, short paramShort2)
    throws F1Exception;
  
  void setNumberFormatLinked(boolean paramBoolean);
  
  void setOpenCloseBarsVisible(boolean paramBoolean);
  
  void setPlotEmptyValuesType(short paramShort)
    throws F1Exception;
  
  void setPlotFormat(Format paramFormat)
    throws F1Exception;
  
  void setPlotPercent(boolean paramBoolean);
  
  void setPlotStacked(boolean paramBoolean);
  
  void setPlotVisibleOnly(boolean paramBoolean);
  
  void setPiesWeighted(boolean paramBoolean);
  
  void setPrintBottomMargin(double paramDouble);
  
  void setPrintHCenter(boolean paramBoolean);
  
  void setPrintLandscape(boolean paramBoolean);
  
  void setPrintLeftMargin(double paramDouble);
  
  void setPrintNoColor(boolean paramBoolean);
  
  void setPrintPaperSize(short paramShort)
    throws F1Exception;
  
  void setPrintRightMargin(double paramDouble);
  
  void setPrintScale(int paramInt)
    throws F1Exception;
  
  void setPrintSize(short paramShort)
    throws F1Exception;
  
  void setPrintTopMargin(double paramDouble);
  
  void setPrintVCenter(boolean paramBoolean);
  
  /**
   * setSelection is the only way to install a Selection. resetSelection and getSelection work with
   * the same state from the other side.
   */
  void setSelection(Selection paramSelection)
    throws F1Exception;
  
  void setSelectionFormat(Format paramFormat)
    throws F1Exception;
  
  void setSeriesDisplayOrder(int paramInt)
    throws F1Exception;
  
  void setSeriesDisplayOrder(int paramInt1, int paramInt2)
    throws F1Exception;
  
  void setSeriesDrawBarsAsLines(boolean paramBoolean)
    throws F1Exception;
  
  void setSeriesDrawBarsAsLines(int paramInt, boolean paramBoolean)
    throws F1Exception;
  
  void setSeriesFormat(int paramInt, Format paramFormat)
    throws F1Exception;
  
  void setSeriesLinesFormat(Format paramFormat)
    throws F1Exception;
  
  void setSeriesLinesVisible(boolean paramBoolean);
  
  void setSeriesType(short paramShort)
    throws F1Exception;
  
  void setSeriesType(int paramInt, short paramShort)
    throws F1Exception;
  
  void setSeriesYAxisIndex(int paramInt)
    throws F1Exception;
  
  void setSeriesYAxisIndex(int paramInt1, int paramInt2)
    throws F1Exception;
  
  void setSmoothed(boolean paramBoolean);
  
  void setStartAngle(int paramInt)
    throws F1Exception;
  
  void setTickLabelPosition(short paramShort)
    throws F1Exception;
  
  void setTickLabelPosition(short paramShort1, int paramInt, short paramShort2)
    throws F1Exception;
  
  void setTrendLineDisplayEquation(boolean paramBoolean)
    throws F1Exception;
  
  void setTrendLineDisplayRSquared(boolean paramBoolean)
    throws F1Exception;
  
  void setTrendLineForecastBackward(double paramDouble)
    throws F1Exception;
  
  void setTrendLineForecastBackward(int paramInt1, int paramInt2, double paramDouble)
    throws F1Exception;
  
  void setTrendLineForecastForward(double paramDouble)
    throws F1Exception;
  
  void setTrendLineForecastForward(int paramInt1, int paramInt2, double paramDouble)
    throws F1Exception;
  
  void setTrendLineFormat(int paramInt1, int paramInt2, Format paramFormat)
    throws F1Exception;
  
  /**
   * The four-argument form adds two int targets in front of the double and boolean.
   */
  void setTrendLineIntercept(double paramDouble, boolean paramBoolean)
    throws F1Exception;
  
  void setTrendLineIntercept(int paramInt1, int paramInt2, double paramDouble, boolean paramBoolean)
    throws F1Exception;
  
  void setTrendLineOrder(int paramInt)
    throws F1Exception;
  
  void setTrendLineOrder(int paramInt1, int paramInt2, int paramInt3)
    throws F1Exception;
  
  void setTrendLinePeriod(int paramInt)
    throws F1Exception;
  
  void setTrendLinePeriod(int paramInt1, int paramInt2, int paramInt3)
    throws F1Exception;
  
  void setTrendLineText(String paramString, boolean paramBoolean)
    throws F1Exception;
  
  void setTrendLineText(int paramInt1, int paramInt2, String paramString, boolean paramBoolean)
    throws F1Exception;
  
  void setTrendLineType(short paramShort)
    throws F1Exception;
  
  void setTrendLineType(int paramInt1, int paramInt2, short paramShort)
    throws F1Exception;
  
  void setUpBarsFormat(Format paramFormat)
    throws F1Exception;
  
  /**
   * Declares F1Exception, while getYAxisCount declares none.
   */
  void setYAxisCount(int paramInt)
    throws F1Exception;
  
  void setVarySeriesColors(boolean paramBoolean);
  
  /**
   * unexplode and clearExplosion are separate void members, and neither declares an exception.
   */
  void unexplode();
  
  /**
   * These closing state queries take no arguments and declare no checked exception.
   */
  boolean isLocked();
  
  boolean isModified();
  
  boolean isEmpty();
  
  boolean isReadOnly();
  
  boolean isValid();
}
