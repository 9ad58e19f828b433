/*
 * Draws a line with markers around a group of polar axes, closing the line back on itself.
 * layoutPoints places each point, with its marker and data label, on the axis picked by its second
 * value, as in the bar form. getStartPoint makes the line begin at the last point, so drawing and
 * hit testing also join the last point to the first. The line is not closed when gaps are skipped
 * and the last data point has no value.
 */
package com.f1j.chart;

import com.quavivan.paint.IntRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.HitRect;

class StackedLineSeries extends PointSeriesBase {
   StackedLineSeries(ChartModel2 model) {
      super(model);
   }

   public boolean matches(SeriesCollectionView view) {
      // Only parent type 11 uses this renderer.
      return view.getParentType() == 11;
   }

   public void layoutPoints(Painter painter) {
      Offset pos = super.model.newOffset();
      SeriesGroup group = this.getSeriesList();
      PointList points = this.getPoints();

      // The offset from newOffset is reused for every point and only released after the loop.
      for(int i = 0; i < super.size; ++i) {
         PointValues value = points.getPoint(i);
         // The second value, truncated to int, picks the axis in the series group.
         MarkerSeries axis = group.getAxis((int)value.getSecond());
         axis.computePosition(pos, value.getFirst(), false);
         int x = pos.horizontal;
         int y = pos.vertical;
         this.placeMarker(painter, i, x, y);
         this.getLabel(i).placeRadial(painter, axis.line.x1, axis.line.y1, x, y, axis.scale);
      }

      super.model.releaseOffset();
   }

   SeriesGroup getSeriesList() {
      return this.getGroupModel().getSeriesGroup(super.series);
   }

   SeriesGroupModel getGroupModel() {
      return (SeriesGroupModel)this.getChartGroup();
   }

   // The line closes back to the last point unless that point has no value.
   HitRect getStartPoint(boolean skipGaps) {
      if (skipGaps) {
         // With skipGaps, the last data point, not the last plotted point, decides whether the
         // line closes.
         int last = super.series.getDataPointCount() - 1;
         if (!super.series.getKey(last).hasValue()) {
            return null;
         }
      }

      // For example, with five valued points the first segment drawn joins point 4 to point 0.
      return this.getRect(super.size - 1);
   }
}
