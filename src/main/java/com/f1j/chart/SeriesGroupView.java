/*
 * The read side of a series group: series counts and visible-series lookup, the option values, the
 * line and up/down bar format objects, and the locked ChartGroup view.
 */
package com.f1j.chart;

public interface SeriesGroupView {

   boolean isNotHidden();

   boolean isStackedOrPercent();

   ChartGroup getGroupView();

   int getBarGapRatio();

   int getBarGapRatioValue();

   int getOverlap();

   int getBubbleSize();

   int getDoughnutPercent();

   int getHiddenIndex();

   int getPieSize();

   SeriesCollectionView getVisibleSeriesView( int index );

   int getVisibleCount();

   SeriesCollectionView getSeriesView( int index );

   int getRawCount();

   ChartLine getSeriesLines();

   int getStartAngle();

   ChartSeriesFormat2 getDropLinesNode();

   ChartLine getDropLines();

   ChartLine getHighLowLines();

   ChartSeriesFormat2 getOpenCloseNode();

   short getGroupType();

   int getXGapRatio();

   boolean isLineVisible();

   boolean isPiesWeighted();

   boolean isShowBubbles();

   boolean isOpenCloseBarsVisible();

   boolean needsLegendRefresh();

   boolean isStacked();

   /**
    * In SeriesGroup this is the parent plot group's count, not the number of series in the group.
    */
   int getSeriesCount();

   ChartGroup getChartGroup();

   LabelSide getUpBars();

   LabelSide getDownBars();
}
