/*
 * Base of the series renderers, shared by all the series classes here. update rebuilds one item
 * and one data label per plotted point, plus one trendline renderer per trendline and one error
 * bar renderer per set of error bars. The paint hooks drive the subclasses in a fixed order.
 * paintBack lays out the points, paintBody draws them, paintHighlight adds the selection, and
 * paintOverlay paints the labels. processExtras lays out the trendlines and error bars through the
 * plot's x and y axes, then paints them or tests them for hits. When the chart group is not
 * active, the screen roles of the two axes are swapped.
 */
package com.f1j.chart;

import com.f1j.math.MathUtil;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rgn;
import com.quavivan.util.Array;

abstract class SeriesRendererBase extends SeriesNode {
   /**
    * Trendline renderers, one per series trendline, or null when the series has none.
    */
   private Array lineItems;
   /**
    * Error bar renderers, one per set of series error bars, or null when there are none.
    */
   private Array markerItems;
   private PointList points;
   private Array labels = new Array(PointLabel.class);
   static Class class$com$f1j$chart$TrendLinePath;
   static Class class$com$f1j$chart$ErrorBarRenderer;

   SeriesRendererBase(ChartModel2 model) {
      super(model);
   }

   // Searches backwards from x; points are ordered by their x value.
   public int findIndexOfX(int x) {
      // The search starts at index x, or at the last point when x is past the end. For example,
      // with size 10 and x 3 it checks indexes 3, 2, 1 and 0. It returns the first index whose
      // second value equals x, and gives -1 as soon as a value is smaller.
      int index = Math.min(super.size, x + 1);

      while(true) {
         if (index-- <= 0) {
            return -1;
         }

         ChartSeriesItem item = this.getItem(index);
         double itemX = item.point.getPlotValues().getSecond();
         if (itemX == (double)x) {
            return index;
         }

         if (itemX < (double)x) {
            return -1;
         }
      }
   }

   public void update(SeriesCollectionView view) {
      super.update(view);
      this.updatePoints();
      int trendlineCount = super.series.getTrendlineCount();
      if (trendlineCount > 0) {
         if (this.lineItems == null) {
            this.lineItems = new Array(class$com$f1j$chart$TrendLinePath == null ? (class$com$f1j$chart$TrendLinePath = class$("com.f1j.chart.TrendLinePath")) : class$com$f1j$chart$TrendLinePath);
         }

         int current = this.getTrendlineItemCount();
         if (current != trendlineCount) {
            // Existing renderers are kept, and only slots past the old count get new ones.
            this.lineItems.setSize(trendlineCount, true);

            for(int i = current; i < trendlineCount; ++i) {
               this.lineItems.set(i, new TrendLinePath(this));
            }
         }

         for(int i = 0; i < trendlineCount; ++i) {
            // Each renderer is rebound to its trendline on every update, so changes to the model
            // reach it.
            this.getTrendlineItem(i).setModel(super.series.getTrendline(i));
         }
      } else if (this.lineItems != null) {
         // The array is dropped when there are no trendlines, and getTrendlineItemCount then
         // reports 0.
         this.lineItems.clear();
         this.lineItems = null;
      }

      Array errorBars = super.series.getErrorBars();
      int errorBarCount = errorBars.getSize();
      if (errorBarCount > 0) {
         if (this.markerItems == null) {
            this.markerItems = new Array(class$com$f1j$chart$ErrorBarRenderer == null ? (class$com$f1j$chart$ErrorBarRenderer = class$("com.f1j.chart.ErrorBarRenderer")) : class$com$f1j$chart$ErrorBarRenderer);
         }

         int current = this.getErrorBarItemCount();
         if (current != errorBarCount) {
            // Error bar renderers are kept and extended the same way as trendline renderers.
            this.markerItems.setSize(errorBarCount, true);

            for(int i = current; i < errorBarCount; ++i) {
               this.markerItems.set(i, new ErrorBarRenderer(this));
            }
         }

         for(int i = 0; i < errorBarCount; ++i) {
            this.getErrorBarItem(i).setModel((ErrorBarsModel)errorBars.get(i));
         }
      } else if (this.markerItems != null) {
         this.markerItems.clear();
         this.markerItems = null;
      }

   }

   /** Trend lines and error bars are laid out when painted, then painted or hit over the points. */
   public void processExtras(Painter painter, ChartRenderContext context) {
      // A null painter means a hit-test pass, so the layout is skipped and the last layout is
      // reused.
      if (painter != null) {
         this.layoutTrendlines(painter);
         this.layoutErrorBars(painter);
      }

      // Trendlines go first, so error bars paint over them.
      this.drawTrendlines(painter, context);
      this.drawErrorBars(painter, context);
   }

   void drawErrorBars(Painter painter, ChartRenderContext context) {
      if (this.hasEnoughPoints()) {
         int count = this.getErrorBarItemCount();
         if (count > 0) {
            this.beginPaint(painter);

            for(int i = 0; i < count; ++i) {
               this.getErrorBarItem(i).draw(painter, context);
            }

            this.endPaint(painter);
         }
      }

   }

   void drawTrendlines(Painter painter, ChartRenderContext context) {
      if (this.hasEnoughPoints()) {
         int count = this.getTrendlineItemCount();
         if (count > 0) {
            this.beginPaint(painter);

            for(int i = 0; i < count; ++i) {
               this.getTrendlineItem(i).draw(painter, context);
            }

            this.endPaint(painter);
         }
      }

   }

   ChartPlotModel getPlotModel() {
      return (ChartPlotModel)this.getChartGroup();
   }

   ErrorBarRenderer getErrorBarItem(int index) {
      return (ErrorBarRenderer)this.markerItems.get(index);
   }

   int getErrorBarItemCount() {
      return this.markerItems != null ? this.markerItems.getSize() : 0;
   }

   int xPosition(ChartAxisBase axis, PointValues value, int index) {
      return axis.computeCoordinate(value.getSecond(), false);
   }

   ChartAxisBase getXAxis() {
      return this.getPlotModel().getXAxis(super.series);
   }

   ChartAxisBase getYAxis() {
      return this.getPlotModel().getYAxis(super.series);
   }

   TrendLinePath getTrendlineItem(int index) {
      return (TrendLinePath)this.lineItems.get(index);
   }

   int getTrendlineItemCount() {
      return this.lineItems != null ? this.lineItems.getSize() : 0;
   }

   void layoutErrorBars(Painter painter) {
      if (this.hasEnoughPoints()) {
         int count = this.getErrorBarItemCount();
         if (count > 0) {
            ChartPlotModel plot = this.getPlotModel();
            ChartAxisBase xAxis = plot.getXAxis(super.series);
            ChartAxisBase yAxis = plot.getYAxis(super.series);
            // When the group is active, the x-axis runs horizontally. Otherwise each bar's screen
            // x and y are swapped.
            boolean xHorizontal = this.getChartGroup().active;

            for(int i = 0; i < count; ++i) {
               ErrorBarRenderer bar = this.getErrorBarItem(i);
               ErrorBarsModel errorBars = bar.model;
               boolean alongX = errorBars.isHorizontal();
               boolean caps = errorBars.isEndCaps();
               // capHalf is half the cap width in pixels, used on each side of the bar end; a cap
               // is 1/20 inch wide.
               int capHalf = caps ? super.model.xUnit36 : 0;
               PointList points = errorBars.getValues();
               int pointCount = points.getSize();
               bar.setCount(pointCount);

               for(int j = 0; j < pointCount; ++j) {
                  PointValues value = points.getPoint(j);
                  // Each bar starts at the point from its first and second values, and ends at the
                  // axis coordinate of its third value.
                  int x = this.xPosition(xAxis, value, j);
                  int y = yAxis.computeCoordinate(value.getFirst(), false);
                  int end;
                  if (alongX) {
                     end = xAxis.computeCoordinate(value.getThird(), false);
                     if (xHorizontal) {
                        bar.setBar(j, x, y, end, y);
                        if (caps) {
                           // The cap crosses the bar end, 2*capHalf long. For example, with end
                           // 70, y 80 and capHalf 3, the cap runs from (70,77) to (70,83).
                           bar.setCap(j, end, y - capHalf, end, y + capHalf);
                        }
                     } else {
                        bar.setBar(j, y, x, y, end);
                        if (caps) {
                           bar.setCap(j, y - capHalf, end, y + capHalf, end);
                        }
                     }
                  } else {
                     end = yAxis.computeCoordinate(value.getThird(), false);
                     if (xHorizontal) {
                        bar.setBar(j, x, y, x, end);
                        if (caps) {
                           bar.setCap(j, x - capHalf, end, x + capHalf, end);
                        }
                     } else {
                        bar.setBar(j, y, x, end, x);
                        if (caps) {
                           bar.setCap(j, end, x - capHalf, end, x + capHalf);
                        }
                     }
                  }
               }
            }

         }
      }
   }

   void layoutTrendlines(Painter painter) {
      if (this.hasEnoughPoints()) {
         int count = this.getTrendlineItemCount();
         if (count > 0) {
            ChartPlotModel plot = this.getPlotModel();
            ChartAxisBase xAxis = plot.getXAxis(super.series);
            ChartAxisBase yAxis = plot.getYAxis(super.series);
            boolean xHorizontal = this.getChartGroup().active;
            // The sample count follows the x-axis tick count, kept from 2 to 20. For example, 35
            // ticks give 20 and 1 tick gives 2.
            int segments = MathUtil.clampInt(2, xAxis.getTickCount(), 20);

            for(int i = 0; i < count; ++i) {
               TrendLinePath line = this.getTrendlineItem(i);
               TrendLineProperties trendline = line.model;
               // Regression curves are sampled in many steps, while other trendline types use one
               // step.
               int steps = trendline.isRegressionType() ? segments : 1;
               PointList points = trendline.computeCurve(steps);
               if (points != null) {
                  int pointCount = points.getSize();
                  // n curve points give n-1 segments. A null curve clears the line to zero
                  // segments.
                  line.setSegmentCount(pointCount - 1, steps);
                  int prevX = 0;
                  int prevY = 0;

                  for(int j = 0; j < pointCount; ++j) {
                     PointValues value = points.getPoint(j);
                     int x = xAxis.computeCoordinate(value.getSecond(), false);
                     int y = yAxis.computeCoordinate(value.getFirst(), false);
                     if (!xHorizontal) {
                        int swap = x;
                        x = y;
                        y = swap;
                     }

                     // Point 0 only seeds prevX and prevY, so their starting zeros are never
                     // drawn.
                     if (j > 0) {
                        line.setSegment(j - 1, prevX, prevY, x, y);
                     }

                     prevX = x;
                     prevY = y;
                  }
               } else {
                  line.setSegmentCount(0, 0);
               }
            }

         }
      }
   }

   // ---- the renderer API the chart element drives through SeriesNode ----

   public abstract void layoutPoints(Painter painter);

   public abstract void draw(Painter painter);

   public abstract PointArray getPolygonAt(int index);

   public abstract void addToRegion(Rgn region);

   public abstract void addToRegion(Rgn region, int index);

   /**
    * Sets the context's hit when (context.x, context.y) falls on the series; nothing by default.
    */
   void hitTest(ChartRenderContext context) {
   }

   /**
    * Paints over the series while it is selected; nothing by default.
    */
   void paintSelection(Painter painter, ChartRenderContext context) {
   }

   /** The points are laid out before the series body is painted over them. */
   public void paintBack(Painter painter) {
      this.layoutPoints(painter);
   }

   public void paintBody(Painter painter) {
      this.draw(painter);
   }

   public void paintHighlight(Painter painter) {
      super.paintHighlight(painter);
      // A null context is passed because this pass paints the highlight without a hit test.
      this.paintSelection(painter, null);
   }

   /** The data labels are painted over the series and their points. */
   public void paintOverlay(Painter painter) {
      for(int i = 0; i < super.size; ++i) {
         this.getLabel(i).paint(painter);
      }
   }

   public void hitSeries(ChartRenderContext context) {
      this.hitTest(context);
   }

   /**
    * The plotted values of the series (its primary points that have a value), one item and one
    * data label per plotted point.
    */
   void updatePoints() {
      // The point values come from the series' error bar values, and layoutPoints reads them by
      // plotted index.
      this.points = super.series.getErrorBarsValues();
      Array plotted = super.series.getSeriesList(true);
      super.size = plotted.getSize();
      // Existing items are kept, and missing ones are created below.
      super.items.setSize(super.size, true);
      this.labels.setSize(super.size, true);

      for(int i = 0; i < super.size; ++i) {
         ChartSeriesItem item = this.getItem(i);
         if (item == null) {
            item = this.createPointModel();
            super.items.set(i, item);
         }

         item.point = (DataPoint)plotted.get(i);
         PointLabel label = (PointLabel)this.labels.get(i);
         // A label is rebuilt when it is missing, or bound to a different item than this slot now
         // holds.
         if (label == null || label.item != item) {
            this.labels.set(i, this.createLineRenderer(item));
         }
      }
   }

   /** The data label of one plotted point. */
   public PointLabel createLineRenderer(ChartSeriesItem item) {
      return new PointLabel(super.model, item);
   }

   PointList getPoints() {
      return this.points;
   }

   PointLabel getLabel(int index) {
      return (PointLabel)this.labels.get(index);
   }

   /** The series is selected when the chart's current context holds it. */
   boolean isSelected() {
      ChartRenderContext context = super.model.getCurrentContext();
      return context != null && context.getSeries() == this;
   }

   /**
    * The frame format of a plotted point: its own when it has one, else the series'.
    */
   ChartSeriesFormat2 getPointFormat(int index) {
      DataPoint point = this.getDataPoint(index);
      return point != null && point.hasOwnFormat() ? point.getFormatState() : super.series.model;
   }

   ChartSeriesFormat2 getSeriesFormat() {
      return super.series.model;
   }

   /** The format of the plot area; its gradient fill asks for shaded bars. */
   ChartSeriesFormat2 getPlotFormat() {
      return this.getChartGroup().getChartModel().getPlotFormat();
   }

   /** The scale of the category axis the series is plotted against. */
   AxisScale getCategoryScale() {
      return super.series.getOwnerRoot().typeSpec;
   }

   DataPoint getChild(int index) {
      return this.getDataPoint(index);
   }

   /**
    * Sets the painter's line and fill from a frame format; automatic parts take the palette color
    * of the series.
    */
   void applyFormat(Painter painter, ChartSeriesFormat2 format) {
      LineSettings line = format.line;
      painter.setLineColorIndex(line.isAuto() ? super.series.getDefaultLineColor() : line.getColor());
      ChartFillFormat fill = format.fill;
      if (fill.isAuto()) {
         int autoColor = super.series.getDefaultFillColor();
         // Automatic fill uses the series' default fill colour for both the fore and back colours.
         painter.setFillColor(1, autoColor, autoColor);
      } else {
         painter.setFillColor(1, fill.getForeColorIndex(), fill.getBackColorIndex());
      }
   }

   /** Line and fill of the point's own format, or of the series. */
   void applyFormat(Painter painter, DataPoint point) {
      this.applyFormat(painter, point.hasOwnFormat() ? point.getFormatState() : super.series.model);
   }

   void applySeriesFormat(Painter painter, SeriesCollection series) {
      this.applyFormat(painter, series.model);
   }

   /** Selected parts are outlined with the highlight pen. */
   static void beginHighlight(Painter painter) {
      painter.setRedPen();
   }

   static void endHighlight(Painter painter) {
      painter.setLineColorIndex(0);
   }

   /** Keeps one polygon per point, making the missing ones. */
   static void ensurePolygons(Array polygons, int size) {
      polygons.setSize(size, true);

      for(int i = 0; i < size; ++i) {
         if (polygons.get(i) == null) {
            polygons.set(i, new PointArray());
         }
      }
   }

   static Class class$(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
