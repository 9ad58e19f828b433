/*
 * Adapts a trend line to the renderer interface: start and count come from the trend line's kind
 * and sub kind, index and end are fixed at -1, and the trend line writes its own label.
 */
package com.f1j.chart;

import com.quavivan.util.FormatBuffer;

public class LegendView extends TrendLineRenderer {
   private TrendLine series;

   LegendView(TrendLine series) {
      super(series.getXAxis());
      this.series = series;
   }

   @Override
   public int getStart() {
      return this.series.getKind();
   }

   @Override
   public int getEnd() {
      return -1;
   }

   @Override
   public int getCount() {
      return this.series.getSubKind();
   }

   @Override
   public int getIndex() {
      return -1;
   }

   /**
    * A trend line entry has no area format and no key, so callers get null; it is always drawn and
    * never autoscaled.
    */
   @Override
   public AreaFormat getFormat() {
      return null;
   }

   @Override
   public ChartKey getKey() {
      return null;
   }

   @Override
   public LineSettings getStyle() {
      return ((FormattedChartObject)this.series).state;
   }

   @Override
   public boolean hasData() {
      return true;
   }

   @Override
   public boolean isVisible() {
      return true;
   }

   @Override
   public boolean isAutoScale() {
      return false;
   }

   @Override
   public FormatBuffer formatTo(FormatBuffer buffer) {
      return this.series.writeLabel(buffer);
   }
}
