/*
 * Adapts one data point to the renderer interface, taking positions, index and key from the point
 * and the area and line formats from its format owner.
 */
package com.f1j.chart;

import com.quavivan.util.FormatBuffer;

public class PointView extends TrendLineRenderer {
   private DataPoint series;

   PointView(DataPoint series) {
      super(series.getChartData());
      this.series = series;
   }

   @Override
   public int getStart() {
      return this.series.getStart();
   }

   @Override
   public int getEnd() {
      return this.series.getEnd();
   }

   @Override
   public int getCount() {
      return this.series.getCount();
   }

   @Override
   public int getIndex() {
      return this.series.getIndex();
   }

   @Override
   public AreaFormat getFormat() {
      return this.series.getFormatOwner().area;
   }

   @Override
   public ChartKey getKey() {
      return this.series.getKey();
   }

   @Override
   public LineSettings getStyle() {
      return this.series.getFormatOwner().line;
   }

   @Override
   public boolean hasData() {
      // The count comes from the point's parent collection, so a point reports data whenever its
      // series has any points.
      return this.series.series.getDataPointCount() > 0;
   }

   @Override
   public boolean isVisible() {
      // A point is drawn only while its collection has points and its line is not hidden.
      return this.hasData() && !this.getStyle().isHidden();
   }

   @Override
   public boolean isAutoScale() {
      return true;
   }

   @Override
   public FormatBuffer formatTo(FormatBuffer buffer) {
      return this.series.formatTo(buffer);
   }
}
