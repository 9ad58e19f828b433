package com.f1j.chart;

/**
 * The chart element of a radar chart as its series renderers see it: for each series, the
 * series group whose radial axes (one per category) its points are placed on.
 */
interface SeriesGroupModel {
   /**
    * The group whose radial axes the points of the series are placed on.
    */
   SeriesGroup getSeriesGroup(SeriesCollection series);
}
