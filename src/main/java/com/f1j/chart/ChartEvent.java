package com.f1j.chart;

import java.util.EventObject;

/**
 * An event whose source is the chart that raised it.
 */
public class ChartEvent
  extends EventObject
{
  ChartEvent(Object source)
  {
    super(source);
  }
}
