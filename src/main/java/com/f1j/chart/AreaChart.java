/*
 * Lays out an area series of parent type 3 as one stepped polygon. layoutPoints walks the points
 * in order. It writes each point's lower edge into the front slots of the polygon and its upper
 * edge into the mirrored back slots, then centres the point's label between the two edges.
 * getPolygonAt reads the front slots back, so it needs a prior layout, and getPointsPerItem's 4
 * matches the slots each point fills.
 */
package com.f1j.chart;

import com.quavivan.paint.Painter;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.PointArray;

class AreaChart extends AreaSeries {

   AreaChart(ChartModel2 chartModel) {
      super(chartModel);
   }

   public boolean matches(SeriesCollectionView seriesInFormat) {
      return seriesInFormat.getParentType() == 3;
   }

   public PointArray getPolygonAt(int polygonInFormat) {
      HitRect rect = this.model.newHitRect();

      int x0, x1;
      x0 = this.polygon.xpoints[polygonInFormat * 2];
      x1 = this.polygon.xpoints[polygonInFormat * 2 + 1];
      // The parameter is reused to hold the y of the point's front edge.
      polygonInFormat = this.polygon.ypoints[polygonInFormat * 2];

      // A zero-height rect along that edge, grown up and down by hitMargin; it must become a
      // polygon before the borrowed rect is released.
      rect.set(Math.min(x0, x1), polygonInFormat, Math.abs(x1 - x0), 0);
      rect.inflate(0, this.model.hitMargin);
      PointArray result = rect.toPolygon();
      this.model.releaseHitRect();
      return result;
   }

   public void layoutPoints(Painter painter) {
      ChartAxisBase category = this.getXAxis();
      ChartAxisBase value = this.getYAxis();
      PointList series = this.getPoints();
      // Front slots per pass: for 3 points, front slots are 0..5 and the back starts at slot 11.
      int fullValuesSz = this.getSize() * 2;
      int rawValue = 0;
      // Each point fills two slots at the front of the polygon and the mirrored two at the back.
      int indexFor = fullValuesSz * 2 - 1;
      int prevPos = 0;
      boolean area = this.getCategoryScale() instanceof DateScale;

      int endIndex = 0;
      while (endIndex < fullValuesSz) {
          PointValues lineNumber = series.getPoint(rawValue);
          double trueX1 = lineNumber.getSecond();
          int startPos, endPos;
          if(area) {
             // After the first point each span starts where the previous one ended, so the steps
             // touch with no gaps.
             startPos = rawValue == 0?category.computeOffset(0.0D):prevPos;
             endPos = category.computeCoordinate(trueX1, false);
          } else {
             startPos = rawValue == 0?category.computeOffset(trueX1):prevPos;
             // On a category scale a span covers one whole category, from x to x + 1.
             endPos = category.computeOffset(trueX1 + 1.0D);
          }

          // Multiplying by 50 and dividing by 100 halves in integer arithmetic; for example, 10
          // and 31 give 20.
          int midPos = (startPos + endPos) * 50 / 100;
          int startValue = value.computeCoordinate(lineNumber.getThird(), false);
          int endValue = value.computeCoordinate(lineNumber.getFirst(), false);
          int midValue = (startValue + endValue) * 50 / 100;
          this.polygon.xpoints[endIndex] = startPos;
          this.polygon.xpoints[indexFor] = startPos;
          this.polygon.xpoints[endIndex + 1] = endPos;
          this.polygon.xpoints[indexFor - 1] = endPos;
          this.polygon.ypoints[endIndex] = startValue;
          this.polygon.ypoints[endIndex + 1] = startValue;
          this.polygon.ypoints[indexFor] = endValue;
          this.polygon.ypoints[indexFor - 1] = endValue;
          this.getLabel(rawValue).placeCentered(painter, midPos, midValue);
          prevPos = endPos;
          endIndex += 2;
          indexFor -= 2;
          rawValue++;
      }
   }

   short getPointsPerItem() {
      return 4;
   }
}
