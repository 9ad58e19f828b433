/*
 * Adapts a whole series collection to the renderer interface: its model's area and line formats,
 * its legend key, its type, chart index and series count, and its own buffer writer for the label;
 * the index is fixed at -1.
 */
package com.f1j.chart;

import com.quavivan.util.FormatBuffer;

public class SeriesView extends TrendLineRenderer {
   private SeriesCollection book;

   SeriesView(SeriesCollection book) {
      super(book.getChartData());
      this.book = book;
   }

   @Override
   public int getStart() {
      return this.book.getMaxType();
   }

   @Override
   public int getEnd() {
      return this.book.getChartIndex();
   }

   @Override
   public int getCount() {
      return this.book.getSeriesCountFor();
   }

   @Override
   public int getIndex() {
      return -1;
   }

   @Override
   public AreaFormat getFormat() {
      return this.book.model.area;
   }

   @Override
   public ChartKey getKey() {
      return this.book.legend;
   }

   @Override
   public LineSettings getStyle() {
      return this.book.model.line;
   }

   @Override
   public boolean hasData() {
      return this.book.getDataPointCount() > 0;
   }

   @Override
   public boolean isVisible() {
      // Drawn only while the collection has points and its line is not hidden; scaling is always
      // automatic.
      return this.hasData() && !this.getStyle().isHidden();
   }

   @Override
   public boolean isAutoScale() {
      return true;
   }

   @Override
   public FormatBuffer formatTo(FormatBuffer buffer) {
      return this.book.writeBuffer(buffer);
   }
}
