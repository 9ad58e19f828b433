package com.f1j.chart;

/**
 * The item of one bar: the point's bar also records whether it grows against the axis direction
 * (a negative bar), which the shading and the label placement follow.
 */
class BarPointModel extends ChartSeriesItem {
   /**
    * False by default. When set, the label moves to the opposite end.
    */
   boolean inverted;

   BarPointModel(SeriesNode owner) {
      super(owner);
   }
}
