/*
 * Holds one trend line's settings for a chart series and turns the series' points into a sampled
 * curve for drawing. Setters validate, store, then route through onChange, which marks the cached
 * curve stale, refreshes the automatic label and flags the owning collection dirty. computeCurve
 * rebuilds the curve only while the stale flag is set. Type 4 takes a running average over a
 * window of order points. Other types fill y and x grids, fit coefficients in solveRegression and
 * decompose, and sample a design matrix twice: in data space to evaluate the fit, then in plot
 * space to place it. The four work grids come from the chart context and serve as scratch space,
 * and solveRegression swaps the roles of the first two.
 */
package com.f1j.chart;

import com.f1j.math.MathUtil;
import com.quavivan.paint.CellBorder;
import com.quavivan.util.Array;
import com.quavivan.util.CellValue;
import com.quavivan.util.ArrayGrid;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;
import com.quavivan.util.ObjConst;
import com.quavivan.util.SortedArray;
import com.quavivan.util.TextBuffer;

public class TrendLine
  extends FormattedChartObject
  implements TrendLineProperties
{
  /**
   * Forced intercept of the fit. NaN means unset, so the fit finds its own constant; getIntercept
   * reports an unset value as 0.
   */
  public double intercept;
  /** The forecast backward: the line starts this far before the first point (forward, after the last). */
  public double forward;
  /**
   * In fillDesignMatrix a nonzero forward moves the start of the sampled range earlier and a
   * nonzero backward extends its end, each capped by the axis scale's maximum. The moving average
   * ignores both.
   */
  public double backward;
  public boolean displayEquation;
  public boolean displayRSquared;
  /**
   * Moving-average window length. setOrder accepts 2 up to one less than the owner's series count,
   * and resetColor sets 2.
   */
  public int order;
  /**
   * Number of power columns x, x², ... used for type 0, capped at one less than the point count;
   * every other type uses a single column.
   */
  public int period;
  /**
   * Ranges from -1 to 4, and resetColor sets -1. 4 selects the moving average; the other values
   * select a regression fit in computeCurve.
   */
  public short trendType;
  public TrendLineRenderer renderer;
  private SeriesCollection owner;
  private TextBuffer label;
  private boolean autoText;
  /**
   * Cached result of computeCurve. It is null when there are too few points or the fit fails.
   */
  private PointList curve;
  /**
   * Set by markStale and cleared by computeCurve after a rebuild, even when that rebuild leaves
   * curve null.
   */
  private boolean dirty;
  /**
   * x range recorded by the last fillInputColumns call and read by fillDesignMatrix when the axis
   * isTypeOne. Both are infinite during a fill until the first point is seen.
   */
  private double minX;
  private double maxX;
  
  TrendLine(SeriesCollection paramSeriesCollection)
  {
    this.owner = paramSeriesCollection;
    this.label = new TextBuffer();
    this.renderer = new LegendView(this);
  }
  
  /**
   * The copy belongs to the copy info's fills collection, not to this line's owner. Its curve is
   * rebuilt on first use because copyFrom marks it stale.
   */
  public Copyable clone(CopyInfo paramCopyInfo)
  {
    ChartCopyInfo localChartCopyInfo = (ChartCopyInfo)paramCopyInfo;
    TrendLine localTrendLine = new TrendLine(localChartCopyInfo.fills);
    localTrendLine.copy(this, paramCopyInfo);
    return localTrendLine;
  }
  
  public void copy(Copyable paramCopyable, CopyInfo paramCopyInfo)
  {
    copyFrom((TrendLine)paramCopyable);
  }
  
  /**
   * Copies settings only: the owner, the cached curve and the x range stay as they are, and
   * markStale forces the next computeCurve to refit.
   */
  public void copyFrom(TrendLine paramTrendLine)
  {
    super.copyFrom(paramTrendLine);
    this.label.copyFrom(paramTrendLine.label);
    this.renderer.copyFrom(paramTrendLine.renderer);
    this.autoText = paramTrendLine.autoText;
    this.displayEquation = paramTrendLine.displayEquation;
    this.displayRSquared = paramTrendLine.displayRSquared;
    this.intercept = paramTrendLine.intercept;
    this.forward = paramTrendLine.forward;
    this.backward = paramTrendLine.backward;
    this.order = paramTrendLine.order;
    this.period = paramTrendLine.period;
    this.trendType = paramTrendLine.trendType;
    markStale();
  }
  
  public void bindSeries(SeriesCollection paramSeriesCollection)
  {
    ChartSeriesFormat2 localChartSeriesFormat2 = paramSeriesCollection.model;
    // The series' line format becomes this trend line's starting format.
    super.state.copyFrom(localChartSeriesFormat2.line);
  }
  
  public void clearSetting()
  {
    // Removes this line from its owner at its current position in owner.points.
    this.owner.removeSeries(getIndex());
  }
  
  public int getKind()
  {
    return 30;
  }
  
  public int getSubKind()
  {
    return 0;
  }
  
  public double getForward()
  {
    return this.forward;
  }
  
  public double getBackward()
  {
    return this.backward;
  }
  
  public int getIndex()
  {
    return this.owner.points.indexOf(this);
  }
  
  public double getIntercept()
  {
    return isInterceptUnset() ? 0.0D : this.intercept;
  }
  
  public String getLabelText()
  {
    return this.label.toString();
  }
  
  public int getPeriod()
  {
    return this.period;
  }
  
  public int getOrder()
  {
    return this.order;
  }
  
  public int getPointCount()
  {
    return this.owner.getChartIndex();
  }
  
  public short getTrendType()
  {
    return this.trendType;
  }
  
  public boolean isInterceptUnset()
  {
    return Double.isNaN(this.intercept);
  }
  
  public boolean isAutoText()
  {
    return this.autoText;
  }
  
  public boolean isFormatDirty()
  {
    return super.state.isAuto();
  }
  
  public boolean isDisplayEquation()
  {
    return this.displayEquation;
  }
  
  public boolean isDisplayRSquared()
  {
    return this.displayRSquared;
  }
  
  public FormatBuffer writeLabel(FormatBuffer paramFormatBuffer)
  {
    paramFormatBuffer.append(this.label);
    return paramFormatBuffer;
  }
  
  public void setDisplayEquation(boolean paramBoolean)
  {
    if (this.displayEquation != paramBoolean)
    {
      this.displayEquation = paramBoolean;
      // A display flag only affects labels, so the cached curve stays valid and the owner is
      // marked dirty with false.
      onChange(false, false, false);
    }
  }
  
  public void setDisplayRSquared(boolean paramBoolean)
  {
    if (this.displayRSquared != paramBoolean)
    {
      this.displayRSquared = paramBoolean;
      onChange(false, false, false);
    }
  }
  
  public void setForward(double paramDouble)
    throws F1Exception
  {
    // A negative distance is refused before anything changes.
    if (!ChartValidator.isNonNegative(paramDouble)) {
      ObjConst.throwInvalidArgument();
    }
    if (this.forward != paramDouble)
    {
      this.forward = paramDouble;
      // A new forecast changes the sampled range, so the curve is marked stale and the owner is
      // flagged with true.
      onChange(true, true, false);
    }
  }
  
  public void setBackward(double paramDouble)
    throws F1Exception
  {
    if (!ChartValidator.isNonNegative(paramDouble)) {
      ObjConst.throwInvalidArgument();
    }
    if (this.backward != paramDouble)
    {
      this.backward = paramDouble;
      onChange(true, true, false);
    }
  }
  
  /**
   * The first flag clears the intercept to NaN whatever value is passed; the second decides
   * whether to notify. Because NaN never equals itself, clearing an already unset intercept still
   * passes the change test.
   */
  public void setIntercept(double paramDouble, boolean paramBoolean1, boolean paramBoolean2)
  {
    if (paramBoolean1) {
      paramDouble = (0.0D / 0.0D);
    }
    if (this.intercept != paramDouble)
    {
      this.intercept = paramDouble;
      if (paramBoolean2) {
        onChange(false, true, false);
      }
    }
  }
  
  public void setPeriod(int paramInt)
    throws F1Exception
  {
    if (!ChartValidator.isValidColumns(paramInt)) {
      ObjConst.throwInvalidArgument();
    }
    if (this.period != paramInt)
    {
      this.period = paramInt;
      onChange(false, true, false);
    }
  }
  
  public void setOrder(int paramInt)
    throws F1Exception
  {
    // The accepted range is 2 to getSeriesCount() - 1. For example, with 6 series, 2 through 5 are
    // allowed.
    if ((paramInt < 2) || (paramInt >= this.owner.getSeriesCount())) {
      ObjConst.throwInvalidArgument();
    }
    if (this.order != paramInt)
    {
      this.order = paramInt;
      // Besides refitting, the label is rebuilt because the moving-average label embeds the order.
      onChange(false, true, true);
    }
  }
  
  /**
   * With the first flag set, the passed text is ignored and the label keeps its current text until
   * buildLabelText runs, which the second flag triggers.
   */
  public void setLabelText(String paramString, boolean paramBoolean1, boolean paramBoolean2)
  {
    this.autoText = paramBoolean1;
    if (!paramBoolean1) {
      this.label.setString(paramString);
    }
    if (paramBoolean2) {
      onChange(false, false, true);
    }
  }
  
  public void setTrendType(short paramShort)
    throws F1Exception
  {
    if (!ChartValidator.isValidOrientation(paramShort)) {
      ObjConst.throwInvalidArgument();
    }
    if (this.trendType != paramShort)
    {
      this.trendType = paramShort;
      onChange(false, true, true);
    }
  }
  
  public CellBorder getBorder()
  {
    CellBorder localCellBorder = new CellBorder();
    localCellBorder.update(1, super.state.getStyle(), super.state.getColor(), super.state.isAuto());
    return localCellBorder;
  }
  
  public int getLabelCount()
  {
    return (this.displayEquation) || (this.displayRSquared) ? 1 : 0;
  }
  
  /**
   * Types 0 to 3 count as regression. Types -1 and 4 do not, even though -1 is fitted by
   * fitLinear.
   */
  public boolean isRegressionType()
  {
    switch (this.trendType)
    {
    case 0: 
    case 1: 
    case 2: 
    case 3: 
      return true;
    }
    return false;
  }
  
  /**
   * Only the moving average, type 4, ignores forward and backward.
   */
  boolean isForecastable()
  {
    return this.trendType != 4;
  }
  
  boolean isLinearType()
  {
    return this.trendType == 0;
  }
  
  void draw(SortedArray paramSortedArray)
  {
    this.renderer.copyState(paramSortedArray);
  }
  
  void invalidateLayout()
  {
    this.renderer.invalidateLayout();
  }
  
  void detachRenderer()
  {
    this.renderer.detach();
  }
  
  final ChartContext2 getContext()
  {
    return this.owner.getChartHost();
  }
  
  ChartContext2 getPhContext()
  {
    return getContext();
  }
  
  final ArrayGrid[] getMatrices()
  {
    return getContext().getGrids();
  }
  
  final XAxisModel getXAxis()
  {
    return this.owner.getChartData();
  }
  
  final YAxisModel getAxisModel()
  {
    return this.owner.getSeriesState();
  }
  
  /**
   * true asks for the backward distance and false for the forward one; the moving average always
   * gets 0.
   */
  double getExtension(boolean paramBoolean)
  {
    if (isForecastable()) {
      return paramBoolean ? this.backward : this.forward;
    }
    return 0.0D;
  }
  
  void applyState(ChartSeriesFormat paramChartSeriesFormat)
  {
    super.applyState(paramChartSeriesFormat);
    paramChartSeriesFormat.lineFormat.setLineStyle(getSubKind(), getKind());
  }
  
  /**
   * Restores every trend setting to its default and drops the line format and renderer state.
   * markStale runs before the label rebuild so the next computeCurve refits.
   */
  void resetColor()
  {
    super.state.clearSetting();
    this.renderer.clear();
    this.displayRSquared = false;
    this.displayEquation = false;
    this.intercept = (0.0D / 0.0D);
    this.backward = 0.0D;
    this.forward = 0.0D;
    this.order = 2;
    this.period = 2;
    this.trendType = -1;
    this.autoText = true;
    markStale();
    buildLabelText();
  }
  
  void onChanged()
  {
    onChange(false, false, false);
  }
  
  /**
   * The first flag goes to owner.markDirty; the second marks the curve stale and updates owner
   * links; the third rebuilds the label. markDirty always runs last, after the stale mark and the
   * label are current.
   */
  void onChange(boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    if (paramBoolean2)
    {
      markStale();
      this.owner.updateOwnerLinks();
    }
    if (paramBoolean3) {
      buildLabelText();
    }
    this.owner.markDirty(paramBoolean1);
  }
  
  void markStale()
  {
    this.dirty = true;
  }
  
  void resetRenderer()
  {
    this.renderer.reset();
  }
  
  void updateLabel()
  {
    buildLabelText();
    markStale();
  }
  
  /**
   * Does nothing when the text was set by hand. Type 4 formats the order and the series title into
   * one string. Other types pick a resource key by type, with 0 for an unknown type, and format it
   * with the title.
   */
  void buildLabelText()
  {
    if (this.autoText)
    {
      int i;
      ChartContext2 localChartContext2 = getContext();
      String localString = this.owner.getTitleText();
      String str;
      if (this.trendType == 4)
      {
        str = localChartContext2.formatString(1073741860, String.valueOf(this.order), localString);
      }
      else
      {
        switch (this.trendType)
        {
        case -1: 
          i = 1073741855;
          break;
        case 0: 
          i = 1073741856;
          break;
        case 1: 
          i = 1073741857;
          break;
        case 2: 
          i = 1073741858;
          break;
        case 3: 
          i = 1073741859;
          break;
        default: 
          i = 0;
        }
        str = localChartContext2.formatResource(1073741830, i, localString);
      }
      this.label.setString(str);
    }
  }
  
  /**
   * paramInt is the number of samples per interval between points, used by types 0 to 3.
   * Regression types need more than one entry in getSeriesList(true); otherwise curve becomes null
   * and, since dirty is cleared, stays null until the next markStale.
   */
  public PointList computeCurve(int paramInt)
  {
    if (this.dirty)
    {
      if (this.trendType == 4)
      {
        computeMovingAverage();
      }
      else
      {
        Array localArray = this.owner.getSeriesList(true);
        if (localArray.getSize() > 1) {
          switch (this.trendType)
          {
          case -1: 
            fitLinear(localArray);
            break;
          case 0: 
            fitPolynomial(localArray, paramInt);
            break;
          case 1: 
            fitExponential(localArray, paramInt);
            break;
          case 2: 
            fitLogarithmic(localArray, paramInt);
            break;
          case 3: 
            fitPower(localArray, paramInt);
            break;
          }
        } else {
          this.curve = null;
        }
      }
      this.dirty = false;
    }
    return this.curve;
  }
  
  /**
   * With point sorting on and an axis of type one or two, this returns a sorted copy of the
   * owner's points held in the context's reusable array, so the next call overwrites it. Otherwise
   * it returns the owner itself.
   */
  private Array getPoints()
  {
    Object localObject = getAxisModel().getAxisState(0);
    if ((getContext().isPointSortEnabled()) && (((ChartSeries)localObject).isTypeTwo() || ((ChartSeries)localObject).isTypeOne()))
    {
      localObject = getContext().getDataPointArray();
      int i = this.owner.getSize();
      ((Array)localObject).setSize(i, false);
      for (int j = 0; j < i; j++) {
        ((Array)localObject).set(j, this.owner.getSeriesAt(j));
      }
      ((Array)localObject).sort();
    }
    else
    {
      localObject = this.owner;
    }
    return (Array)localObject;
  }
  
  /**
   * Keeps a running sum d1 and count n over the last order points and skips missing values, so
   * each average covers only the values present in its window. With i points it yields i - order +
   * 1 averages and needs at least 2. Example: order 3 with values 2, 4, 6, 8 gives 4 then 6,
   * placed at the third and fourth points.
   */
  private void computeMovingAverage()
  {
    Array localArray = getPoints();
    int i = localArray.getSize();
    int j = this.order - 1;
    int k = i - j;
    if (k > 1)
    {
      Object localObject = getAxisModel().getAxisState(0).typeSpec;
      ArrayGrid[] arrayOfArrayGrid = getMatrices();
      ArrayGrid localArrayGrid1 = arrayOfArrayGrid[0];
      ArrayGrid localArrayGrid2 = arrayOfArrayGrid[1];
      ArrayGrid localArrayGrid3 = arrayOfArrayGrid[2];
      localArrayGrid1.resize(k, 1);
      localArrayGrid2.resize(k, 1);
      // The third grid keeps every raw value, with NaN for a missing one, so the value leaving the
      // window can be subtracted later.
      localArrayGrid3.resize(i, 1);
      int m = 0;
      int n = 0;
      double d1 = 0.0D;
      boolean bool = false;
      boolean bool2 = getAxisModel().getAxisState(0).isTypeOne();
      for (int i1 = 0; i1 < i; i1++)
      {
        DataPoint localDataPoint = (DataPoint)localArray.get(i1);
        double d2 = localDataPoint.getValue();
        double d3;
        if (localDataPoint.hasValue())
        {
          n++;
          d1 += d2;
          d3 = d2;
        }
        else
        {
          d3 = (0.0D / 0.0D);
        }
        localArrayGrid3.getCell(i1, 0).setNumber(d3);
        if (i1 >= j)
        {
          double d4;
          if (n > 0)
          {
            d4 = d1 / n;
          }
          else
          {
            d4 = (0.0D / 0.0D);
            // A window with no values gives NaN and sets the flag that makes fillCurvePoints drop
            // such rows.
            bool = true;
          }
          double d5;
          if (bool2) {
            d5 = localDataPoint.getXValue();
          } else {
            d5 = ((AxisScale)localObject).toPlotPosition(localDataPoint.getIndex());
          }
          localArrayGrid1.getCell(m, 0).setNumber(d4);
          localArrayGrid2.getCell(m, 0).setNumber(d5);
          // drop the oldest value from the running window
          double d6 = localArrayGrid3.getCell(m, 0).getNumber();
          // Row m equals i1 - j, the first index of the window just averaged. A NaN there was
          // never added, so it is not subtracted.
          if (!Double.isNaN(d6))
          {
            n--;
            d1 -= d6;
          }
          m++;
        }
      }
      fillCurvePoints(localArrayGrid1, localArrayGrid2, bool);
    }
    else
    {
      this.curve = null;
    }
  }
  
  /**
   * Handles type -1: x comes from axis values on a type-two axis, the intercept is additive, and
   * there is one power column and one sample per point, whatever density computeCurve received.
   */
  private void fitLinear(Array paramArray)
  {
    ArrayGrid[] arrayOfArrayGrid = getMatrices();
    fillInputColumns(paramArray, arrayOfArrayGrid[0], arrayOfArrayGrid[1], true);
    applyIntercept(arrayOfArrayGrid, true, true);
    Array localArray = getPoints();
    // These design rows are axis-space positions used to evaluate the fit. After solving, grid 1
    // is refilled with plot-space positions for the same rows.
    fillDesignMatrix(localArray, arrayOfArrayGrid[2], paramArray.getSize(), 1, false, false, true);
    // On success solveRegression has swapped grids 0 and 1, so grid 0 now holds the fitted values
    // that applyIntercept shifts back by the intercept.
    if (solveRegression(arrayOfArrayGrid, 4, false))
    {
      applyIntercept(arrayOfArrayGrid, false, true);
      fillDesignMatrix(localArray, arrayOfArrayGrid[1], paramArray.getSize(), 1, false, true, true);
      fillCurvePoints(arrayOfArrayGrid[0], arrayOfArrayGrid[1], false);
    }
    else
    {
      this.curve = null;
    }
  }
  
  /**
   * Handles type 0: x is the 1-based point index, or the x value on a type-one axis, with up to
   * period power columns. The curve is sampled paramInt times per interval.
   */
  private void fitPolynomial(Array paramArray, int paramInt)
  {
    ArrayGrid[] arrayOfArrayGrid = getMatrices();
    fillInputColumns(paramArray, arrayOfArrayGrid[0], arrayOfArrayGrid[1], false);
    applyIntercept(arrayOfArrayGrid, true, true);
    Array localArray = getPoints();
    fillDesignMatrix(localArray, arrayOfArrayGrid[2], paramArray.getSize(), paramInt, false, false, false);
    if (solveRegression(arrayOfArrayGrid, 4, false))
    {
      applyIntercept(arrayOfArrayGrid, false, true);
      fillDesignMatrix(localArray, arrayOfArrayGrid[1], paramArray.getSize(), paramInt, false, true, false);
      fillCurvePoints(arrayOfArrayGrid[0], arrayOfArrayGrid[1], false);
    }
    else
    {
      this.curve = null;
    }
  }
  
  /**
   * Handles type 1, where the intercept acts as a factor: y is divided by it before the fit and
   * the fitted values are multiplied by it after. A non-positive intercept is treated as unset.
   * Passing true to solveRegression fits log y and exponentiates the coefficients, giving y =
   * e^b·e^(a·x).
   */
  private void fitExponential(Array paramArray, int paramInt)
  {
    ArrayGrid[] arrayOfArrayGrid = getMatrices();
    fillInputColumns(paramArray, arrayOfArrayGrid[0], arrayOfArrayGrid[1], true);
    applyIntercept(arrayOfArrayGrid, true, false);
    Array localArray = getPoints();
    fillDesignMatrix(localArray, arrayOfArrayGrid[2], paramArray.getSize(), paramInt, false, false, true);
    if (solveRegression(arrayOfArrayGrid, 4, true))
    {
      applyIntercept(arrayOfArrayGrid, false, false);
      fillDesignMatrix(localArray, arrayOfArrayGrid[1], paramArray.getSize(), paramInt, false, true, true);
      fillCurvePoints(arrayOfArrayGrid[0], arrayOfArrayGrid[1], false);
    }
    else
    {
      this.curve = null;
    }
  }
  
  /**
   * Handles type 2: taking logs of x and of the design column turns y = a·ln x + b into a linear
   * fit. Mode 3 always fits a constant, and no intercept is applied. An x of 0 or below gives an
   * infinite or NaN log.
   */
  private void fitLogarithmic(Array paramArray, int paramInt)
  {
    ArrayGrid[] arrayOfArrayGrid = getMatrices();
    fillInputColumns(paramArray, arrayOfArrayGrid[0], arrayOfArrayGrid[1], true);
    takeLogs(arrayOfArrayGrid[1]);
    Array localArray = getPoints();
    fillDesignMatrix(localArray, arrayOfArrayGrid[2], paramArray.getSize(), paramInt, true, false, true);
    takeLogs(arrayOfArrayGrid[2]);
    if (solveRegression(arrayOfArrayGrid, 3, false))
    {
      fillDesignMatrix(localArray, arrayOfArrayGrid[1], paramArray.getSize(), paramInt, false, true, true);
      fillCurvePoints(arrayOfArrayGrid[0], arrayOfArrayGrid[1], false);
    }
    else
    {
      this.curve = null;
    }
  }
  
  /**
   * Handles type 3: both x and y are logged and the coefficients exponentiated, so the evaluation
   * c0·c^(ln x) equals b·x^a with c = e^a.
   */
  private void fitPower(Array paramArray, int paramInt)
  {
    ArrayGrid[] arrayOfArrayGrid = getMatrices();
    fillInputColumns(paramArray, arrayOfArrayGrid[0], arrayOfArrayGrid[1], true);
    takeLogs(arrayOfArrayGrid[1]);
    Array localArray = getPoints();
    fillDesignMatrix(localArray, arrayOfArrayGrid[2], paramArray.getSize(), paramInt, true, false, true);
    takeLogs(arrayOfArrayGrid[2]);
    if (solveRegression(arrayOfArrayGrid, 3, true))
    {
      fillDesignMatrix(localArray, arrayOfArrayGrid[1], paramArray.getSize(), paramInt, false, true, true);
      fillCurvePoints(arrayOfArrayGrid[0], arrayOfArrayGrid[1], false);
    }
    else
    {
      this.curve = null;
    }
  }
  
  /**
   * Reads y values from the first grid and x positions from the second, both in column 0. With the
   * flag set, rows whose y is NaN are left out. Otherwise every row becomes a point and each NaN
   * becomes 0.
   */
  private void fillCurvePoints(ArrayGrid paramArrayGrid1, ArrayGrid paramArrayGrid2, boolean paramBoolean)
  {
    if (this.curve == null) {
      this.curve = new PointList(2);
    }
    int i = paramArrayGrid1.getRows();
    if (paramBoolean)
    {
      this.curve.resize(0, true, false);
      for (int k = 0; k < i; k++)
      {
        double d1 = paramArrayGrid2.getCell(k, 0).getNumber();
        double d2 = paramArrayGrid1.getCell(k, 0).getNumber();
        if (!Double.isNaN(d2)) {
          this.curve.addPoint(d1, d2);
        }
      }
    }
    else
    {
      this.curve.resize(i, true, true);
      for (int j = 0; j < i; j++)
      {
        PointValues localPointValues = this.curve.getPoint(j);
        double d3 = paramArrayGrid2.getCell(j, 0).getNumber();
        if (Double.isNaN(d3)) {
          d3 = 0.0D;
        }
        double d4 = paramArrayGrid1.getCell(j, 0).getNumber();
        if (Double.isNaN(d4)) {
          d4 = 0.0D;
        }
        localPointValues.setSecond(d3);
        localPointValues.setFirst(d4);
      }
    }
  }
  
  /**
   * Fills rows of evenly spaced x samples and their powers. The first flag marks a log fit, the
   * second asks for plot-space positions, and the third asks for axis values on a type-two axis.
   */
  private void fillDesignMatrix(Array paramArray, ArrayGrid paramArrayGrid, int paramInt1, int paramInt2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    ChartSeries localYAxisState = getAxisModel().getAxisState(0);
    AxisScale localAxisScale = localYAxisState.typeSpec;
    boolean bool1 = localYAxisState.isTypeOne();
    boolean bool2 = localYAxisState.isTypeTwo();
    int i = this.owner.getSeriesCount();
    double d1;
    double d2;
    // The range is minX..maxX on a type-one axis. Otherwise it is the first and last point
    // positions (or 0..count-1) in plot space, the axis values of the ends when the third flag is
    // set, or else 1..count.
    if (bool1)
    {
      d1 = this.minX;
      d2 = this.maxX;
    }
    else if (paramBoolean2)
    {
      if (bool2)
      {
        DataPoint localDataPoint1 = (DataPoint)paramArray.get(0);
        DataPoint localDataPoint2 = (DataPoint)paramArray.get(paramArray.getSize() - 1);
        d1 = localAxisScale.toPlotPosition(localDataPoint1.getIndex());
        d2 = localAxisScale.toPlotPosition(localDataPoint2.getIndex());
      }
      else
      {
        d1 = 0.0D;
        d2 = i - 1;
      }
    }
    else if ((paramBoolean3) && (bool2))
    {
      DataPoint localDataPoint3 = (DataPoint)paramArray.get(0);
      DataPoint localDataPoint4 = (DataPoint)paramArray.get(paramArray.getSize() - 1);
      d1 = localAxisScale.toAxisValue(localDataPoint3.getIndex());
      d2 = localAxisScale.toAxisValue(localDataPoint4.getIndex());
    }
    else
    {
      d1 = 1.0D;
      d2 = i;
    }
    int j = i;
    if (isForecastable())
    {
      if (this.forward != 0.0D)
      {
        // The row count grows by the truncated distance. For example, 5 series with forward 1.5
        // give 6.
        double d3 = Math.min(localAxisScale.getMaxForward(), this.forward);
        j = (int)(j + d3);
        d1 -= d3;
      }
      if (this.backward != 0.0D)
      {
        double d4 = Math.min(localAxisScale.getMaxBackward(),  this.backward);
        j = (int)(j + d4);
        d2 += d4;
      }
      // Keeps the start of a log fit positive when a forward forecast would take it to zero or
      // below on scale type 2.
      if ((paramBoolean1) && (d1 <= 0.0D) && (this.forward != 0.0D) && (localAxisScale.getScaleType() == 2)) {
        d1 = 0.5D;
      }
    }
    // Example: 5 series, density 4 and no forecast give 17 rows from 1 to 5 in steps of 0.25.
    int k = (j - 1) * paramInt2 + 1;
    // The column count matches fillInputColumns, so solveRegression can pair each design column
    // with one coefficient.
    int m = isLinearType() ? Math.min(this.period, paramInt1 - 1) : 1;
    paramArrayGrid.resize(k, m);
    double d5 = (d2 - d1) / (k - 1);
    double d6;
    for (int n = 0; n < k; n++)
    {
      d6 = d1 + n * d5;
      for (int i1 = 0; i1 < m; i1++) {
        paramArrayGrid.getCell(n, i1).setNumber(Math.pow(d6, i1 + 1));
      }
    }
  }
  
  /**
   * Loads y values into the first grid and x powers x, x², ... into the second, and records the x
   * range. x is the point's x value on a type-one axis, its axis value when the flag is set on a
   * type-two axis, or else its 1-based index. Example: period 3 with 3 points gives min(3, 2) = 2
   * columns.
   */
  private void fillInputColumns(Array paramArray, ArrayGrid paramArrayGrid1, ArrayGrid paramArrayGrid2, boolean paramBoolean)
  {
    ChartSeries localYAxisState = getAxisModel().getAxisState(0);
    AxisScale localAxisScale = localYAxisState.typeSpec;
    boolean bool1 = localYAxisState.isTypeOne();
    boolean bool2 = localYAxisState.isTypeTwo();
    int i = paramArray.getSize();
    int j = i;
    int k = isLinearType() ? Math.min(this.period, i - 1) : 1;
    paramArrayGrid1.resize(j, 1);
    paramArrayGrid2.resize(j, k);
    this.minX = (1.0D / 0.0D);
    this.maxX = (-1.0D / 0.0D);
    for (int m = 0; m < j; m++)
    {
      DataPoint localDataPoint = (DataPoint)paramArray.get(m);
      double d1 = localDataPoint.getValue();
      paramArrayGrid1.getCell(m, 0).setNumber(d1);
      double d2;
      if (bool1) {
        d2 = localDataPoint.getXValue();
      } else if ((paramBoolean) && (bool2)) {
        d2 = localAxisScale.toAxisValue(localDataPoint.getIndex());
      } else {
        d2 = localDataPoint.getIndex() + 1;
      }
      for (int n = 0; n < k; n++) {
        paramArrayGrid2.getCell(m, n).setNumber(Math.pow(d2, n + 1));
      }
      this.minX = Math.min(this.minX, d2);
      this.maxX = Math.max(this.maxX, d2);
    }
  }
  
  /**
   * The first flag means before the fit: it records in grid 3 whether the fit needs its own
   * constant and applies the forward shift; false applies the inverse to the fitted values. The
   * second flag picks additive use (subtract, then add) or multiplicative use (divide, then
   * multiply). An additive intercept of exactly 0 marks the fit as constant-free, so the line
   * passes through the origin with no shift needed.
   */
  private void applyIntercept(ArrayGrid[] paramArrayOfArrayGrid, boolean paramBoolean1, boolean paramBoolean2)
  {
    boolean bool = isInterceptUnset();
    if ((!paramBoolean2) && (this.intercept <= 0.0D)) {
      bool = true;
    }
    double d1;
    if (paramBoolean1)
    {
      paramArrayOfArrayGrid[3].resize(1, 1);
      paramArrayOfArrayGrid[3].getCell(0, 0).setBoolean(bool);
    }
    if ((bool) || (this.intercept == 0.0D)) {
      return;
    }
    ArrayGrid localArrayGrid = paramArrayOfArrayGrid[0];
    int i = localArrayGrid.getRows();
    for (int j = 0; j < i; j++)
    {
      CellValue localCell = localArrayGrid.getCell(j, 0);
      d1 = localCell.getNumber();
      double d2;
      if (paramBoolean2)
      {
        if (paramBoolean1) {
          d2 = d1 - this.intercept;
        } else {
          d2 = d1 + this.intercept;
        }
      }
      else if (paramBoolean1) {
        d2 = d1 / this.intercept;
      } else {
        d2 = d1 * this.intercept;
      }
      localCell.setNumber(d2);
    }
  }
  
  /**
   * Replaces column 0 of each row with its natural log; 0 gives -Infinity and a negative value
   * gives NaN.
   */
  private void takeLogs(ArrayGrid paramArrayGrid)
  {
    int i = paramArrayGrid.getRows();
    for (int j = 0; j < i; j++)
    {
      CellValue localCell = paramArrayGrid.getCell(j, 0);
      localCell.setNumber(Math.log(localCell.getNumber()));
    }
  }
  
  /**
   * The grids hold y, the x columns, the design rows and the intercept flag. Mode 4 fits a
   * constant only if the flag from applyIntercept is set; any other mode always does. The
   * coefficient for column m sits at index i - (m + 1) and the constant at index i. Example: row
   * [3, 2, 5] with design row (2, 4) gives 2·2 + 3·4 + 5 = 21, or 2^2·3^4·5 in exponential mode.
   */
  private boolean solveRegression(ArrayGrid[] paramArrayOfArrayGrid, int paramInt, boolean paramBoolean)
  {
    ArrayGrid localArrayGrid1 = paramArrayOfArrayGrid[0];
    ArrayGrid localArrayGrid2 = paramArrayOfArrayGrid[1];
    ArrayGrid localArrayGrid3 = paramArrayOfArrayGrid[2];
    ArrayGrid localArrayGrid4 = paramArrayOfArrayGrid[3];
    boolean bool1 = paramInt == 4 ? localArrayGrid4.getCell(0, 0).number != 0.0D : true;
    boolean bool2 = decompose(paramArrayOfArrayGrid, bool1, paramBoolean);
    if (!bool2) {
      return false;
    }
    // the grids swap roles: the fitted values go to the first, the coefficients move to the second
    paramArrayOfArrayGrid[0] = localArrayGrid2;
    paramArrayOfArrayGrid[1] = localArrayGrid1;
    // One fitted value is computed per design row and written into the old x grid, which now sits
    // at grids[0].
    int j = localArrayGrid3.getRows();
    localArrayGrid2.resize(j, 1);
    CellValue[] arrayOfCell1 = localArrayGrid1.getRow(0);
    int i = localArrayGrid1.getCols() - 1;
    for (int k = 0; k < j; k++)
    {
      double d1 = 0.0D;
      if (paramBoolean)
      {
        double d2 = 1.0D;
        for (int m = 0; m < i; m++) {
          d2 *= Math.pow(arrayOfCell1[(i - (m + 1))].number, localArrayGrid3.getCell(k, m).number);
        }
        d1 = d2 * arrayOfCell1[i].number;
      }
      else
      {
        for (int m = 0; m < i; m++) {
          d1 += arrayOfCell1[(i - (m + 1))].number * localArrayGrid3.getCell(k, m).number;
        }
        d1 += arrayOfCell1[i].number;
      }
      localArrayGrid2.getCell(k, 0).setNumber(d1);
    }
    return true;
  }
  
  /**
   * Leaves the coefficients in row 0 of the first grid, in the order solveRegression reads them.
   * With the second flag every y must be positive, or it returns false; y is then logged and the
   * coefficients exponentiated at the end. It also returns false when MathUtil.computeEigen
   * reports a non-zero result.
   */
  private boolean decompose(ArrayGrid[] paramArrayOfArrayGrid, boolean paramBoolean1, boolean paramBoolean2)
  {
    ArrayGrid localArrayGrid1 = paramArrayOfArrayGrid[0];
    ArrayGrid localArrayGrid2 = paramArrayOfArrayGrid[1];
    int j = localArrayGrid1.getRows();
    int k = localArrayGrid1.getCols();
    int i = j;
    // Row 0 receives the y column laid out along the row, and row 2 gets a copy that the log step
    // below works on.
    localArrayGrid1.resize(3, k * j);
    CellValue[] arrayOfCell1 = localArrayGrid1.getRow(0);
    for (int m = 0; m < i; m++) {
      arrayOfCell1[(m * k)].copyFrom(localArrayGrid1.getCell(m, 0));
    }
    CellValue[] arrayOfCell2 = localArrayGrid1.cells[0];
    CellValue[] arrayOfCell3 = localArrayGrid1.cells[2];
    int m = j * k;
    while (m-- > 0) {
      arrayOfCell3[m].copyFrom(arrayOfCell2[m]);
    }
    int n = localArrayGrid2.getCols();
    localArrayGrid2.getRows();
    int i1 = i * k;
    if (paramBoolean1)
    {
      // append a column of ones for the constant term
      localArrayGrid2.resize(i1, n + 1);
      for (int i2 = 0; i2 < i1; i2++) {
        localArrayGrid2.getCell(i2, n).setNumber(1.0D);
      }
      n++;
    }
    // Copies of the x rows go to rows offset by i1 + n + 2. The grid is first grown to take them,
    // then its row count is set back to the data rows.
    int i2 = i1 + n + 2;
    localArrayGrid2.resize(i2 + i1, n);
    localArrayGrid2.resize(i1, n);
    for (int i3 = 0; i3 < i1; i3++)
    {
      CellValue localCell1 = localArrayGrid1.getCell(2, i3);
      if (paramBoolean2)
      {
        // A non-positive y cannot be logged, so an exponential or power fit fails here and
        // computeCurve leaves curve null.
        if (localCell1.number <= 0.0D) {
          return false;
        }
        localCell1.number = Math.log(localCell1.number);
      }
      CellValue[] arrayOfCell4 = localArrayGrid2.getRow(i3);
      CellValue[] arrayOfCell5 = localArrayGrid2.getRow(i3 + i2);
      for (int i4 = 0; i4 < n; i4++) {
        arrayOfCell5[i4].copyFrom(arrayOfCell4[i4]);
      }
    }
    if (MathUtil.computeEigen(localArrayGrid2) != 0) {
      return false;
    }
    // Scans row i1, just past the data rows, for its largest absolute value. For example, a
    // largest value of 2 zeroes any entry below 2e-12.
    double d1 = 0.0D;
    CellValue[] arrayOfCell6 = localArrayGrid2.getRow(i1);
    for (int i3 = 0; i3 < n; i3++)
    {
      double d2 = Math.abs(arrayOfCell6[i3].number);
      if (d2 > d1) {
        d1 = d2;
      }
    }
    // zero out values that are negligible next to the largest one
    double d3 = d1 * 1.0E-012D;
    for (int i3 = 0; i3 < n; i3++) {
      if (Math.abs(arrayOfCell6[i3].number) < d3) {
        arrayOfCell6[i3].number = 0.0D;
      }
    }
    MathUtil.transposeMultiply(localArrayGrid2, localArrayGrid1);
    // Without a fitted constant, a zero constant slot is appended. Evaluation then adds 0, or
    // after exponentiation multiplies by e^0 = 1.
    if (!paramBoolean1) {
      n++;
    }
    localArrayGrid1.resize(1, n);
    if (!paramBoolean1) {
      localArrayGrid1.getCell(0, n - 1).setNumber(0.0D);
    }
    // reverse the leading coefficients; the last one keeps its place
    CellValue[] arrayOfCell7 = localArrayGrid1.getRow(0);
    // Example with n = 4: [a, b, c, d] becomes [c, b, a, d].
    int i3 = n - 2;
    int i4 = 0;
    while (i4 < i3)
    {
      CellValue localCell2 = arrayOfCell7[i3];
      arrayOfCell7[i3] = arrayOfCell7[i4];
      arrayOfCell7[i4] = localCell2;
      i3--;
      i4++;
    }
    if (paramBoolean2) {
      for (int i5 = 0; i5 < n; i5++)
      {
        CellValue localCell3 = localArrayGrid1.getCell(0, i5);
        localCell3.number = Math.exp(localCell3.number);
      }
    }
    return true;
  }
}
