package com.f1j.chart;

import java.util.EventObject;

/**
 * An event whose source is the chart that raised it. The flags tell listeners what to lay out
 * again and what to repaint; a series or data point event also names the series and point.
 */
public class ChartEvent
  extends EventObject
{
  public static final int REPAINT_TITLE = 1;
  public static final int LAYOUT_LEGEND = 2;
  public static final int REPAINT_LEGEND = 4;
  public static final int LAYOUT_PLOT = 8;
  public static final int REPAINT_PLOT = 16;
  public static final int LAYOUT_SERIES = 32;
  public static final int REPAINT_SERIES = 64;
  public static final int LAYOUT_DATA_POINT = 128;
  public static final int REPAINT_DATA_POINT = 256;
  public static final int REPAINT_CHART = 512;
  public static final int LAYOUT_CHART = 1024;
  public static final int INIT_PLOT_LAYOUT = 2048;

  private int flags;
  private int series = -1;
  private int point = -1;

  ChartEvent(Object source)
  {
    super(source);
  }

  /**
   * Sets the flags of the next notification; the series and point are cleared.
   */
  void setFlags(int flags)
  {
    this.flags = flags;
    this.series = -1;
    this.point = -1;
  }

  void setSeries(int series)
  {
    this.series = series;
  }

  void setDataPoint(int series, int point)
  {
    this.series = series;
    this.point = point;
  }

  public int getFlags()
  {
    return flags;
  }

  /**
   * The series of a series or data point event, -1 otherwise.
   */
  public int getSeries()
  {
    return series;
  }

  /**
   * The point of a data point event, -1 otherwise.
   */
  public int getDataPoint()
  {
    return point;
  }

  private boolean has(int flag)
  {
    return (flags & flag) != 0;
  }

  public boolean isInitPlotLayout()
  {
    return has(INIT_PLOT_LAYOUT);
  }

  public boolean isLayoutChart()
  {
    return has(LAYOUT_CHART);
  }

  public boolean isLayoutPlot()
  {
    return has(LAYOUT_PLOT);
  }

  public boolean isLayoutSeries()
  {
    return has(LAYOUT_SERIES);
  }

  public boolean isLayoutDataPoint()
  {
    return has(LAYOUT_DATA_POINT);
  }

  public boolean isLayoutLegend()
  {
    return has(LAYOUT_LEGEND);
  }

  public boolean isRepaintChart()
  {
    return has(REPAINT_CHART);
  }

  public boolean isRepaintLegend()
  {
    return has(REPAINT_LEGEND);
  }

  public boolean isRepaintPlot()
  {
    return has(REPAINT_PLOT);
  }

  public boolean isRepaintSeries()
  {
    return has(REPAINT_SERIES);
  }

  public boolean isRepaintDataPoint()
  {
    return has(REPAINT_DATA_POINT);
  }

  public boolean isRepaintTitle()
  {
    return has(REPAINT_TITLE);
  }
}
