/*
 * Declares the trend line contract used by the chart: reading and writing its type, order, period,
 * forecast distances, intercept, label text and display flags, and getting its sampled curve from
 * computeCurve. Several setters throw F1Exception on a value out of range.
 */
package com.f1j.chart;

import com.quavivan.paint.CellBorder;
import com.quavivan.util.F1Exception;

public abstract interface TrendLineProperties
  extends FormattableChartObject
{
  public abstract int getKind();
  
  public abstract int getSubKind();
  
  public abstract double getForward();
  
  public abstract double getBackward();
  
  public abstract int getIndex();
  
  /**
   * TrendLine returns 0 when the intercept is unset.
   */
  public abstract double getIntercept();
  
  public abstract String getLabelText();
  
  public abstract int getPeriod();
  
  public abstract int getOrder();
  
  public abstract int getPointCount();
  
  public abstract short getTrendType();
  
  /**
   * In TrendLine the argument sets the number of samples per interval between points, and the
   * result may be null.
   */
  public abstract PointList computeCurve(int paramInt);
  
  public abstract boolean isInterceptUnset();
  
  public abstract boolean isAutoText();
  
  public abstract boolean isDisplayEquation();
  
  public abstract boolean isDisplayRSquared();
  
  public abstract void setDisplayEquation(boolean paramBoolean);
  
  public abstract void setDisplayRSquared(boolean paramBoolean);
  
  public abstract void setForward(double paramDouble)
    throws F1Exception;
  
  public abstract void setBackward(double paramDouble)
    throws F1Exception;
  
  /**
   * In TrendLine the first flag clears the intercept and the second decides whether the owner is
   * notified.
   */
  public abstract void setIntercept(double paramDouble, boolean paramBoolean1, boolean paramBoolean2);
  
  public abstract void setLabelText(String paramString, boolean paramBoolean1, boolean paramBoolean2);
  
  public abstract void setPeriod(int paramInt)
    throws F1Exception;
  
  public abstract void setOrder(int paramInt)
    throws F1Exception;
  
  public abstract void setTrendType(short paramShort)
    throws F1Exception;
  
  public abstract boolean isRegressionType();
  
  /**
   * The line as a cell border for painting; a dirty border is the automatic line.
   */
  public abstract CellBorder getBorder();
  
  /**
   * Number of labels the trend line shows: 1 with its equation or R-squared label, else 0.
   */
  public abstract int getLabelCount();
  
  public abstract void setFormat(Format paramFormat)
    throws F1Exception;
}
