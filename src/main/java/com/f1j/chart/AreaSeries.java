/*
 * Builds and paints a filled band between two value lines for each plotted point. The first and
 * third values become a low and a high y coordinate, and the second value becomes x. update sizes
 * a shared outline of two vertices per point, layoutPoints fills it and places each data label,
 * and draw fills the outline with the series format. Hit testing selects the whole series when the
 * hit point falls inside the outline.
 */
package com.f1j.chart;

import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rgn;
import com.quavivan.paint.HitRect;

class AreaSeries extends SeriesRendererBase {
   /**
    * Outline shared by draw, hitTest and the region methods. update must size it before
    * layoutPoints writes into it.
    */
   PointArray polygon = new PointArray();

   AreaSeries(ChartModel2 model) {
      super(model);
   }

   public boolean hasEnoughPoints() {
      // Three vertices make the smallest fillable outline. One point gives 2 vertices (false) and
      // two points give 4 (true). Trendlines and error bars check this before they lay out or
      // paint.
      return this.polygon.npoints > 2;
   }

   public boolean matches(SeriesCollectionView view) {
      return view.getParentType() == 2;
   }

   public void draw(Painter painter) {
      this.applySeriesFormat(painter, super.series);
      ChartModel2.paintPolygon(painter, this.polygon);
   }

   public PointArray getPolygonAt(int index) {
      HitRect rect = super.model.newHitRect();
      // A zero-size rect at the vertex, grown by the model's tolerance, makes a hit target around
      // it. The polygon is built before the borrowed rect is released.
      rect.set(this.polygon.xpoints[index], this.polygon.ypoints[index], 0, 0);
      rect.inflate(super.model.toleranceX, super.model.toleranceY);
      PointArray result = rect.toPolygon();
      super.model.releaseHitRect();
      return result;
   }

   public PointArray getPolygon() {
      return this.polygon;
   }

   public void update(SeriesCollectionView view) {
      super.update(view);
      int count = super.size * this.getPointsPerItem();
      // The arrays are reallocated only when the vertex count changes, and new arrays hold zeros
      // until layoutPoints runs.
      if (this.polygon.npoints != count) {
         this.polygon.xpoints = new int[count];
         this.polygon.ypoints = new int[count];
         this.polygon.npoints = count;
      }

   }

   // Low values run forwards and high values backwards, closing the area outline.
   public void layoutPoints(Painter painter) {
      ChartAxisBase xAxis = this.getXAxis();
      ChartAxisBase yAxis = this.getYAxis();
      PointList points = this.getPoints();
      // back starts at the last vertex. With size 3, point 0 writes vertices 0 and 5, point 1
      // writes 1 and 4, and point 2 writes 2 and 3.
      int back = super.size * 2 - 1;

      for(int front = 0; front < super.size; ++front) {
         PointValues value = points.getPoint(front);
         int x = xAxis.computeCoordinate(value.getSecond(), false);
         int low = yAxis.computeCoordinate(value.getFirst(), false);
         int high = yAxis.computeCoordinate(value.getThird(), false);
         // The label sits midway between the low and high coordinates. For example, low 100 and
         // high 40 give 140*50/100 = 70.
         int middle = (low + high) * 50 / 100;
         this.polygon.xpoints[front] = x;
         this.polygon.xpoints[back] = x;
         this.polygon.ypoints[front] = low;
         this.polygon.ypoints[back] = high;
         this.getLabel(front).placeCentered(painter, x, middle);
         --back;
      }

   }

   void hitTest(ChartRenderContext context) {
      // Any hit inside the outline selects the whole series rather than a single point.
      if (this.polygon.contains(context.x, context.y)) {
         context.select(this);
      }

   }

   short getPointsPerItem() {
      return 2;
   }

   public void addToRegion(Rgn region) {
      ChartRenderContext.addRegion(region, this.polygon);
   }

   public void addToRegion(Rgn region, int index) {
   }
}
