/*
 * Callbacks that receive a ChartEvent for an added entry and for a removed entry.
 */
package com.f1j.chart;

import java.util.EventListener;

public abstract interface ChartEventListener
  extends EventListener
{
  public abstract void onEntryAdded(ChartEvent event);
  
  public abstract void onEntryRemoved(ChartEvent event);
}
