package com.f1j.chart;

import com.quavivan.paint.Painter;
import com.quavivan.paint.a0;
import com.quavivan.paint.a6;

class AreaChart extends AreaSeries {

   AreaChart(ChartModel2 chartModel) {
      super(chartModel);
   }

   public boolean isSupportedType(SeriesCollectionView seriesInFormat) {
      return seriesInFormat.getChartType() == 3;
   }

   public a6 getOutline(int polygonInFormat) {
      a0 rect = this.chart.obtainRect();

      int x0, x1;
      // Each point owns two x slots and shares y at the top edge. The hit box is that top segment
      // widened by hitMargin.
      x0 = ((a6) this.polygon).xPoints[polygonInFormat * 2];
      x1 = ((a6) this.polygon).xPoints[polygonInFormat * 2 + 1];
      polygonInFormat = ((a6) this.polygon).yPoints[polygonInFormat * 2];

      rect.setBounds(Math.min(x0, x1), polygonInFormat, Math.abs(x1 - x0), 0);
      rect.grow(0, this.chart.hitMargin);
      a6 result = rect.toPolygon();
      // The rect comes from a shared pool and must be released. toPolygon's result is returned
      // after the release.
      this.chart.releaseRect();
      return result;
   }

   public void layoutSeries(Painter painter) {
      ChartAxisBase category = this.getXAxis();
      ChartAxisBase value = this.getYAxis();
      PointList series = this.getPoints();
      int fullValuesSz = this.getSize() * 2;
      int rawValue = 0;
      // Each point fills two slots at the front of the polygon and the mirrored two at the back.
      int indexFor = fullValuesSz * 2 - 1;
      int prevPos = 0;
      boolean area = this.getCategoryScale().isValueBased();

      int endIndex = 0;
      while (endIndex < fullValuesSz) {
          PointValues lineNumber = series.getPoint(rawValue);
          double trueX1 = lineNumber.getSecond();
          int startPos, endPos;
          if(area) {
             // Consecutive points share an edge: each segment starts where the previous one ended.
             startPos = rawValue == 0?category.computeOffset(0.0D):prevPos;
             endPos = category.computeCoordinate(trueX1, false);
          } else {
             startPos = rawValue == 0?category.computeOffset(trueX1):prevPos;
             endPos = category.computeOffset(trueX1 + 1.0D);
          }

          // Integer midpoint for the label. The * 50 / 100 form matches (a + b) / 2 with
          // truncation.
          int midPos = (startPos + endPos) * 50 / 100;
          int startValue = value.computeCoordinate(lineNumber.getThird(), false);
          int endValue = value.computeCoordinate(lineNumber.getFirst(), false);
          int midValue = (startValue + endValue) * 50 / 100;
          ((a6) this.polygon).xPoints[endIndex] = startPos;
          ((a6) this.polygon).xPoints[indexFor] = startPos;
          ((a6) this.polygon).xPoints[endIndex + 1] = endPos;
          ((a6) this.polygon).xPoints[indexFor - 1] = endPos;
          ((a6) this.polygon).yPoints[endIndex] = startValue;
          ((a6) this.polygon).yPoints[endIndex + 1] = startValue;
          ((a6) this.polygon).yPoints[indexFor] = endValue;
          ((a6) this.polygon).yPoints[indexFor - 1] = endValue;
          this.getLabelAt(rawValue).layoutAt(painter, midPos, midValue);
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
