/*
 * Lays out one polygon vertex per point on a group of polar axes, and reuses the outline, drawing
 * and hit testing it inherits from AreaSeries. Each point's second value picks the axis from the
 * series group. Its first value is then placed along that axis, and the data label is set radially
 * from the axis origin.
 */
package com.f1j.chart;

import com.quavivan.paint.IntRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;

class BarSeries extends AreaSeries {
   BarSeries(ChartModel2 model) {
      super(model);
   }

   public boolean matches(SeriesCollectionView view) {
      return view.getParentType() == 12;
   }

   public void layoutPoints(Painter painter) {
      // The offset is borrowed from the model, reused for every point, and released once after the
      // loop.
      Offset pos = super.model.newOffset();
      SeriesGroup group = this.getSeriesList();
      PointList points = this.getPoints();

      for(int i = 0; i < super.size; ++i) {
         PointValues value = points.getPoint(i);
         // The second value is cast to int to pick the axis, so a fractional value is truncated.
         MarkerSeries axis = group.getAxis((int)value.getSecond());
         // clamp is false, so values beyond the scale may land off the axis line.
         axis.computePosition(pos, value.getFirst(), false);
         int x = pos.horizontal;
         int y = pos.vertical;
         this.polygon.xpoints[i] = x;
         this.polygon.ypoints[i] = y;
         this.getLabel(i).placeRadial(painter, axis.line.x1, axis.line.y1, x, y, axis.scale);
      }

      super.model.releaseOffset();
   }

   short getPointsPerItem() {
      // With one vertex per point, update sizes the outline to exactly size vertices.
      // hasEnoughPoints therefore needs at least three points here.
      return 1;
   }

   SeriesGroupModel getSeriesModel() {
      return (SeriesGroupModel)this.getChartGroup();
   }

   SeriesGroup getSeriesList() {
      return this.getSeriesModel().getSeriesGroup(super.series);
   }
}
