/*
 * Lays out and draws a bubble series of parent type 9. For each point it keeps a bounding HitRect
 * and a polygon sampled around the circle inside it. update grows both arrays to the point count,
 * and layoutPoints fills them from the axes, the bubble size ratio and each point's size. draw,
 * hitTest and the region methods then use those shapes: drawing and hit testing use the polygon
 * (or the rect when painting monochrome), while regions use the oval in the rect.
 */
package com.f1j.chart;

import com.quavivan.paint.Painter;
import com.quavivan.paint.Rgn;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.PointArray;
import com.quavivan.util.Array;

class BubbleChart extends SeriesRendererBase {

   /**
    * Per-point outline polygons, indexed like the points.
    */
   private Array shapes;
   /**
    * Per-point square bounds; the polygon is built inside each one.
    */
   private Array bounds;
   static Class pointArrayClass;
   static Class hitRectClass;

   BubbleChart(ChartModel2 chartModel2) {
      super(chartModel2);
      this.shapes = new Array(pointArrayClass == null?(pointArrayClass = loadClass("com.quavivan.paint.PointArray")):pointArrayClass);
      this.bounds = new Array(hitRectClass == null?(hitRectClass = loadClass("com.quavivan.paint.HitRect")):hitRectClass);
   }

   public boolean matches(SeriesCollectionView s) {
      return s.getParentType() == 9;
   }

   public void draw(final Painter painter) {
      for (int ind = 0; ind < this.size; ++ind) {
         ChartSeriesFormat2 sample = this.getPointFormat(ind);
         applyFormat(painter, sample);
         // A monochrome painter gets rectangle layers over the bounds instead of the circle
         // polygon.
         if (painter.isMonochrome()) {
            HitRect rect = this.getBounds(ind);
            painter.paintRectLayers(rect.x, rect.y, rect.width, rect.height);
         } else {
            ChartModel2.paintPolygon(painter, this.getShape(ind));
         }
      }

   }

   public PointArray getPolygonAt(int index) {
      return this.getShape(index);
   }

   public void update(SeriesCollectionView seriesInFormat) {
      super.update(seriesInFormat);
      // Polygons and rects are grown separately, so both arrays must cover size before layout
      // indexes them.
      ensurePolygons(this.shapes, this.size);
      ChartModel2.ensureSize(this.bounds, this.size);
   }

   public void layoutPoints(final Painter painter) {
      ChartAxisBase xAxis = this.getXAxis();
      ChartAxisBase yAxis = this.getYAxis();
      PointList seriesItem = this.getPoints();
      SeriesGroupView seriesGroup = this.getSeriesGroup();
      this.getPlotFormat();
      double scale = seriesGroup.getBubbleSize() / 100.0D;
      // The shorter axis limits the bubbles, so they scale the same way whichever axis is longer.
      int minExtent = Math.min(xAxis.getExtent(), yAxis.getExtent());

      for(int ind = 0; ind < this.size; ++ind) {
         PointValues value = seriesItem.getPoint(ind);
         int valueX = xAxis.computeCoordinate(value.getSecond(), false);
         int valueY = yAxis.computeCoordinate(value.getFirst(), false);
         // The diameter is a quarter of the shorter axis extent times the bubble size (third,
         // relative to the largest bubble) and the scale percentage. For example, 400 px extent,
         // size 1 and 100% scale give 100 px. First is the y value, as the value axis range is
         // taken from it.
         int diameter = (int)((double)minExtent * (scale * value.getThird()) / 4.0D);
         // Integer halving drops a pixel on odd sizes: a diameter of 25 gives radius 12, so the
         // box starts 12 left of centre but is 25 wide.
         int radius = diameter / 2;
         HitRect bound = this.getBounds(ind);
         bound.set(valueX - radius, valueY - radius, diameter, diameter);
         // A full circle from -90 degrees through 360, with no centre point added.
         ChartGeometry.buildArcPath(this.getShape(ind), bound, -90.0D, 360.0D, false);
         this.getLabel(ind).layoutAround(painter, valueX, valueY, radius);
      }

   }

   void hitTest(final ChartRenderContext renderContext) {
      for(int ind = 0; ind < this.size; ++ind) {
         // Containment is tested against the sampled polygon rather than the box; the first hit
         // wins.
         if(this.getShape(ind).contains(renderContext.x, renderContext.y)) {
            this.setHit(renderContext, this.getItem(ind));
            break;
         }
      }

   }

   PointArray getShape(int index) {
      return (PointArray)this.shapes.get(index);
   }

   HitRect getBounds(int index) {
      return (HitRect)this.bounds.get(index);
   }

   public void addToRegion(Rgn region) {
      // Walks the points from last to first.
      for(int ind = this.size; ind-- > 0; ) {
         ChartRenderContext.addOval(region, this.getBounds(ind));
      }

   }

   public void addToRegion(Rgn region, int index) {
      ChartRenderContext.addOval(region, this.getBounds(index));
   }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so it can be used inside
     * field initializer expressions.
     */
    public static Class loadClass(String name) {
        Class loaded;
        try {
            loaded = Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }

        return loaded;
    }
}
