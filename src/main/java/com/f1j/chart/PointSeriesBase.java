/*
 * Lays out and paints a line with markers: each plotted point keeps a HitRect holding its marker,
 * and the line joins the marker centres. update sizes the rect list, and layoutPoints fills it
 * from the x and y axes. paintBack, paintBody and paintFront then lay out the points, draw the
 * line, and draw the markers over it. Hit testing checks line segments first, through hitTest, and
 * markers through hitPoints. Subclasses change the starting point of the line by overriding
 * getStartPoint.
 */
package com.f1j.chart;

import com.f1j.math.MathUtil;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rgn;
import com.quavivan.paint.HitRect;
import com.quavivan.util.Array;

class PointSeriesBase extends SeriesRendererBase {
   private Array points;
   /**
    * Caches the HitRect class found by name, so Class.forName runs only on first use.
    */
   static Class class$com$f1j$paint$a0;

   PointSeriesBase(ChartModel2 model) {
      super(model);
      this.points = new Array(class$com$f1j$paint$a0 == null ? (class$com$f1j$paint$a0 = class$("com.quavivan.paint.HitRect")) : class$com$f1j$paint$a0);
   }

   public void updateBounds(HitRect bounds) {
      super.updateBounds(bounds);
      int padX = super.model.padX;
      int padY = super.model.padY;
      HitRect clip = this.getClipBounds();
      int index = super.size;

      while(true) {
         // The rects are scanned from last to first, and only those meeting the clip area widen
         // the bounds.
         if (index-- <= 0) {
            return;
         }

         HitRect rect = this.getRect(index);
         if (clip.intersects(rect)) {
            // The stored marker rect is padded only while it is unioned, then shrunk back, so its
            // layout is left unchanged.
            rect.inflate(padX, padY);
            bounds.union(rect);
            rect.inflate(-padX, -padY);
         }
      }
   }

   public boolean matches(SeriesCollectionView view) {
      short type = view.getParentType();
      // Parent types 1 and 8 both use this renderer.
      return type == 1 || type == 8;
   }

   public void draw(Painter painter) {
      HitRect previous;
      int i;
      // i counts plotted points only, while j walks every data point. A data point without a value
      // clears previous, so no segment crosses the gap. For example, with values at 0, 1 and 3,
      // the segment 0-1 is drawn but no segment leads to 3.
      if (this.isSimpleLayout()) {
         i = 0;
         int count = super.series.getDataPointCount();
         previous = this.getStartPoint(true);

         for(int j = 0; j < count; ++j) {
            if (super.series.getKey(j).hasValue()) {
               previous = this.drawSeries(painter, previous, i++);
            } else {
               previous = null;
            }
         }
      } else {
         // Otherwise the plotted points are joined in order, starting from getStartPoint, which is
         // null here, so there is no segment into point 0.
         previous = this.getStartPoint(false);

         for(i = 0; i < super.size; ++i) {
            previous = this.drawSeries(painter, previous, i);
         }
      }

   }

   // Grows the marker rectangle to the model's minimum hit size.
   public PointArray getPolygonAt(int index) {
      HitRect rect = super.model.copyHitRect(this.getRect(index));
      // Each side grows by half the shortfall, and never shrinks. For example, a minimum of 8 and
      // a width of 3 give 2 per side, so the width becomes 7.
      int extraWidth = super.model.minHitWidth - rect.width;
      int extraHeight = super.model.minHitHeight - rect.height;
      rect.inflate(Math.max(extraWidth / 2, 0), Math.max(extraHeight / 2, 0));
      PointArray polygon = rect.toPolygon();
      // A copy is inflated and released after the polygon is made, so the stored marker rect keeps
      // its size.
      super.model.releaseHitRect();
      return polygon;
   }

   // Builds a band around the line: top edge forwards, bottom edge backwards.
   public PointArray getPolygon() {
      // n points give 2n vertices, forming a band 2*toleranceY tall through the marker centres.
      PointArray polygon = new PointArray(super.size * 2);
      int back = super.size * 2 - 1;

      for(int front = 0; front < super.size; ++front) {
         HitRect rect = this.getRect(front);
         int x = rect.getCenterX();
         int top = rect.getCenterY() - super.model.toleranceY;
         int bottom = rect.getCenterY() + super.model.toleranceY;
         polygon.xpoints[front] = x;
         polygon.xpoints[back] = x;
         polygon.ypoints[front] = top;
         polygon.ypoints[back] = bottom;
         --back;
      }

      return polygon;
   }

   public void update(SeriesCollectionView view) {
      super.update(view);
      int size = this.getSize();
      // The rect list must hold size entries before layoutPoints and getRect index into it.
      ChartModel2.ensureSize(this.points, size);
   }

   public void layoutPoints(Painter painter) {
      ChartAxisBase xAxis = this.getXAxis();
      ChartAxisBase yAxis = this.getYAxis();
      PointList list = this.getPoints();

      for(int i = 0; i < super.size; ++i) {
         PointValues value = list.getPoint(i);
         int x = xAxis.computeCoordinate(value.getSecond(), false);
         int y = yAxis.computeCoordinate(value.getFirst(), false);
         this.placeMarker(painter, i, x, y);
         this.getLabel(i).place(painter, x, y, 0);
      }

   }

   public void placeMarker(Painter painter, int index, int x, int y) {
      HitRect rect = this.getRect(index);
      DataPoint item = this.getChild(index);
      super.model.getMarkerPainter();
      if (item.hasNoMarker()) {
         // A point without a marker still gets a rect at (x, y), because its centre is the line
         // vertex.
         MarkerPainter.placeEmpty(rect, x, y);
      } else {
         MarkerPainter.computeBounds(painter, rect, item.getMarkerStyle(), painter.deviceX(item.getMarkerSize()), x, y, -1);
      }

   }

   void hitTest(ChartRenderContext context) {
      HitRect previous;
      int i;
      if (this.isSimpleLayout()) {
         i = 0;
         int count = super.series.getDataPointCount();
         previous = this.getStartPoint(true);

         for(int j = 0; j < count; ++j) {
            if (super.series.getKey(j).hasValue()) {
               // The walk mirrors draw, so hits land on the same segments, and it ends at the
               // first segment hit.
               previous = this.drawSeries(context, previous, i++);
               if (previous == null) {
                  return;
               }
            } else {
               previous = null;
            }
         }
      } else {
         previous = this.getStartPoint(false);

         for(i = 0; i < super.size; ++i) {
            previous = this.drawSeries(context, previous, i);
            if (previous == null) {
               break;
            }
         }
      }

   }

   /** The markers are painted over the line. */
   public void paintFront(Painter painter) {
      this.drawMarkers(painter);
   }

   public void hitPoints(ChartRenderContext context) {
      this.hitTestMarkers(context);
   }

   void hitTestMarkers(ChartRenderContext context) {
      for(int i = 0; i < super.size; ++i) {
         // The first marker containing the point wins, so lower indexes take precedence where
         // markers overlap.
         if (this.getRect(i).contains(context.x, context.y)) {
            this.setHit(context, this.getItem(i));
            break;
         }
      }

   }

   void drawMarkers(Painter painter) {
      HitRect clip = this.getClipBounds();
      MarkerPainter markers = super.model.getMarkerPainter();

      for(int i = 0; i < super.size; ++i) {
         HitRect rect = this.getRect(i);
         // Markers outside the clip area, and points with no marker, are skipped.
         if (clip.intersects(rect)) {
            DataPoint item = this.getChild(i);
            if (!item.hasNoMarker()) {
               markers.setColors(item.getMarkerForeColor(), item.getMarkerBackColor());
               markers.draw(painter, item.getMarkerStyle(), rect, item.getMarkerSize());
            }
         }
      }

   }

   HitRect getRect(int index) {
      return (HitRect)this.points.get(index);
   }

   HitRect getStartPoint(boolean skipGaps) {
      return null;
   }

   int getMarkerYAtX(int x) {
      int index = this.findIndexOfX(x);
      // -1 means no plotted point has exactly this x.
      return index == -1 ? index : this.getRect(index).getCenterY();
   }

   int getMarkerY(int index) {
      // -1 for an index past the last plotted point.
      return index < super.size ? this.getRect(index).getCenterY() : -1;
   }

   int getMarkerX(int index) {
      return index < super.size ? this.getRect(index).getCenterX() : -1;
   }

   // Returns null once the point hits the segment from the previous point.
   private HitRect drawSeries(ChartRenderContext context, HitRect previous, int index) {
      HitRect rect = this.getRect(index);
      // The hit counts against the point at the end of the segment, not the one at its start.
      if (previous != null && MathUtil.isNearSegment(previous.getCenterX(), previous.getCenterY(), rect.getCenterX(), rect.getCenterY(), context.x, context.y)) {
         this.setHit(context, this.getItem(index));
         return null;
      } else {
         return rect;
      }
   }

   private boolean isSimpleLayout() {
      // Empty cells plotted as gaps (mode 0) on a series whose line is drawn.
      return super.series.getParent().getChartModel().emptyValue == 0 && !super.series.model.line.isNone();
   }

   private HitRect drawSeries(Painter painter, HitRect previous, int index) {
      HitRect rect = this.getRect(index);
      if (previous != null) {
         // The segment into a point uses that point's own format, or the series format.
         this.applyFormat(painter, this.getChild(index));
         painter.lineTo(previous.getCenterX(), previous.getCenterY(), rect.getCenterX(), rect.getCenterY());
      }

      return rect;
   }

   public void addToRegion(Rgn region) {
      ChartRenderContext.addRects(region, this.points);
   }

   public void addToRegion(Rgn region, int index) {
      ChartRenderContext.addRect(region, this.getRect(index));
   }

   static Class class$(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
