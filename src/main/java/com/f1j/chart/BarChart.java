/*
 * Lays out and draws bars for series of parent type 0 or 4, keeping one HitRect per point in bars.
 * update sizes bars and decides whether connector lines are kept in overlay. layoutPoints then
 * fills each rect from the point's value coordinates and its category slot, trims it against the
 * previous series' bar, and records connectors, inverted flags and label places. draw, hitTest,
 * addToRegion and xPosition only read those rects, so they depend on update and layoutPoints
 * having run first.
 */
package com.f1j.chart;

import com.f1j.math.MathUtil;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rgn;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.PointArray;
import com.quavivan.util.Array;

class BarChart extends SeriesRendererBase {

   /**
    * One HitRect per point, indexed like the points and grown in update.
    */
   private Array bars;
   /**
    * Connector lines between adjacent bars; null whenever they are not shown.
    */
   private SeriesLines overlay;
   /**
    * Looked up on the first construction and shared by every later instance.
    */
   static Class hitRectClass;

   BarChart(ChartModel2 chartModel) {
      super(chartModel);
      this.bars = new Array(hitRectClass == null?(hitRectClass = loadClass("com.quavivan.paint.HitRect")):hitRectClass);
   }

   public boolean matches(SeriesCollectionView s) {
      short seriesType = s.getParentType();
      return seriesType == 0 || seriesType == 4;
   }

   public ChartSeriesItem createPointModel() {
      return new BarPointModel(this);
   }

   public PointLabel createLineRenderer(ChartSeriesItem pointProvider) {
      return new BarPointLabel(this.model, pointProvider);
   }

   public void draw(Painter painter) {
      boolean flat = this.series.isDrawBarsAsLines();
      boolean rotated = this.isHorizontal();
      // A nonzero bar shape switches to shaded painting from one corner to the opposite one.
      short eco = this.getPlotFormat().getBarShape();

      for(int ind = 0; ind < this.size; ++ind) {
         HitRect bar = this.getBar(ind);
         ChartSeriesFormat2 sample = this.getPointFormat(ind);
         applyFormat(painter, sample);
         if(flat) {
            painter.setRedPen();
            ChartModel2.paintBar(painter, bar, false);
         } else {
            if (eco != 0) {
               boolean inverted = this.getPointModel(ind).inverted;
               int x1, y1, x2, y2, w, h;
               // The inverted flag set during layout swaps which corner the shading starts from.
               if(rotated) {
                  x1 = bar.x;
                  y1 = inverted?bar.y:bar.getBottom();
                  x2 = bar.getRight();
                  y2 = inverted?bar.getBottom():bar.y;
                  w = 1;
                  h = 0;
               } else {
                  x1 = inverted?bar.getRight():bar.x;
                  y1 = bar.y;
                  x2 = inverted?bar.x:bar.getRight();
                  y2 = bar.getBottom();
                  w = 0;
                  h = 1;
               }
               ChartModel2.paintShadedBar(painter, x1, y1, x2, y2, w, h, true);
            } else {
               ChartModel2.paintBar(painter, bar, true);
            }
         }
      }
   }

   public PointArray getPolygonAt(int index) {
      return this.getBar(index).toPolygon();
   }

   public void update(SeriesCollectionView seriesInFormat) {
      super.update(seriesInFormat);
      // Grows bars so getBar is valid for every point index below size.
      ChartModel2.ensureSize(this.bars, this.size);
      SeriesGroupView group = this.getSeriesGroup();
      ChartLine chartObject = group.getSeriesLines();
      // Connectors need at least two bars, a visible series-lines format and a stacked or percent
      // group.
      if(this.size > 1 && chartObject.isVisible() && group.isStackedOrPercent()) {
         if(!this.hasOverlay()) {
            // Created once and then reused; it only gets a new format and line count on later
            // updates.
            this.overlay = new SeriesLines(this.model, 1073741840, (short) 15, true, false);
         }

         this.overlay.setFormat(chartObject);
         // One line per gap between neighbours, so 5 bars give 4 lines.
         this.overlay.setLineCount(this.size - 1);
      } else if(this.hasOverlay()) {
         // Cleared and dropped, so hasOverlay turns false and no connectors are laid out.
         this.overlay.clear();
         this.overlay = null;
      }
   }

   public void layoutPoints(Painter painter) {
      ChartAxisBase cat = this.getXAxis();
      ChartAxisBase val = this.getYAxis();
      PointList pointsInFormat = this.getPoints();
      SeriesGroupView group = this.getSeriesGroup();
      int seriesCount = group.getSeriesCount();
      // This series' position among the active series; it shifts the bar sideways within the
      // category slot.
      int seriesIndex = this.series.countActiveSeries();
      // When set, each bar is collapsed to a one-pixel line after it is placed.
      boolean stacked = this.series.isDrawBarsAsLines();
      boolean rotated = this.isHorizontal();
      boolean reversed = cat.isReversedAxis();
      boolean overlapped = this.hasOverlay();
      // On a date scale each bar is centred on its date's coordinate with the model's fixed bar
      // width.
      boolean gap = this.getCategoryScale() instanceof DateScale;
      double barWidth = group.getXGapRatio() / 100.0D;
      double overlapPerc = group.getBarGapRatio() / 100.0D;
      // overlapPerc is the space added after each bar as a fraction of one bar width; overlap sums
      // it over the gaps between the series.
      double overlap = overlapPerc * (double)(seriesCount - 1);
      int prev = 0;
      Object previousSeries = null;
      if(seriesIndex > 0 && overlapPerc >= 0.0D) {
          // The previous series' renderer is looked up only when a gap ratio is set. Its bars let
          // this series trim overlaps; the visible view is used when every raw series is counted.
          previousSeries = (BarChart)this.getChartGroup().findSeries(seriesCount == group.getRawCount()?group.getVisibleSeriesView(seriesIndex - 1):group.getSeriesView(seriesIndex - 1));
      }

      for(int barIndex = 0; barIndex < this.size; ++barIndex) {
         PointValues point = pointsInFormat.getPoint(barIndex);
         // The bar spans from the first value's coordinate to the third's, in whichever order they
         // fall.
         int began = val.computeCoordinate(point.getFirst(), false);
         int ended = val.computeCoordinate(point.getThird(), false);
         int s2;
         int s3;
         int s4;
         int s5;
         if(gap) {
            int category = cat.computeCoordinate(point.getSecond(), false);
            int value = this.model.barWidth;
            if(rotated) {
               // Centred on the date: coordinate 100 with width 20 starts at 90.
               s2 = category - value / 2;
               s3 = Math.min(began, ended);
               s4 = value;
               s5 = Math.abs(ended - began);
            } else {
               s2 = Math.min(began, ended);
               s3 = category - value / 2;
               s4 = Math.abs(ended - began);
               s5 = value;
            }
         } else {
            double s = point.getSecond();
            int offset = cat.computeOffset(s);
            int counter = cat.computeValueCoordinate(s);
            double dx = (double)counter;
            // One bar's width: the slot divided by seriesCount + overlap + barWidth. With a 100 px
            // slot, 2 series, 50% gap and 0% overlap, this gives 100 / 2.5 = 40. Then others =
            // (100 - 80) / 2 + index * 40, which is 10 for series 0 and 50 for series 1.
            double overlaps = dx / ((double)seriesCount + overlap + barWidth);
            int others = (int)((dx - overlaps * ((double)seriesCount + overlap)) / 2.0D + (double)seriesIndex * (overlaps + overlaps * overlapPerc));
            int thickness = (int)MathUtil.roundAwayFromZero(overlaps);
            HitRect previous = null;
            int firstOverlapping;
            if(previousSeries != null) {
               // The previous series' bar at the same category, found from the category value
               // truncated to int.
               firstOverlapping = ((BarChart)previousSeries).findIndexOfX((int)s);
               if(firstOverlapping != -1) {
                  previous = ((BarChart)previousSeries).getBar(firstOverlapping);
               }
            }

            if(rotated) {
               // On a reversed axis the bar is measured back from the offset instead of forward.
               s2 = reversed?offset - others - thickness:offset + others;
               s3 = Math.min(began, ended);
               s4 = thickness;
               s5 = Math.abs(ended - began);
               if(previous != null) {
                  if(reversed) {
                     firstOverlapping = s2 + s4 - previous.x;
                     if(firstOverlapping > 0) {
                        s4 -= firstOverlapping;
                     }
                  } else {
                     // Trims the start so this bar begins where the previous one ends. For
                     // example, a previous right edge of 55 and a start of 50 move the start to 55
                     // and take 5 from the width.
                     firstOverlapping = previous.getRight() - s2;
                     if(firstOverlapping > 0) {
                        s2 += firstOverlapping;
                        s4 -= firstOverlapping;
                     }
                  }
               }
            } else {
               s2 = Math.min(began, ended);
               // In this branch the category position sets y and the values set x, the opposite of
               // the rotated branch.
               s3 = reversed?offset + others:offset - others - thickness;
               s4 = Math.abs(ended - began);
               s5 = thickness;
               if(previous != null) {
                  if(reversed) {
                     firstOverlapping = previous.getBottom() - s3;
                     if(firstOverlapping > 0) {
                        s3 += firstOverlapping;
                        s5 -= firstOverlapping;
                     }
                  } else {
                     firstOverlapping = s3 + s5 - previous.y;
                     if(firstOverlapping > 0) {
                        s5 -= firstOverlapping;
                     }
                  }
               }
            }
         }

         HitRect bar = this.getBar(barIndex);
         bar.set(s2, s3, s4, s5);
         // Collapses the bar to a one-pixel line through its centre across the category direction.
         if(stacked) {
            if(rotated) {
               bar.x = bar.getCenterX();
               bar.width = 1;
            } else {
               bar.y = bar.getCenterY();
               bar.height = 1;
            }
         }

         // The connector runs from the previous bar's value end to this bar's, stored at index
         // barIndex - 1; s3 is reused here as scratch.
         if(overlapped && barIndex > 0) {
            int valueOnOverlap;
            HitRect avPoints;
            if(rotated) {
               avPoints = this.getBar(barIndex - 1);
               s3 = reversed?avPoints.x:avPoints.getRight();
               valueOnOverlap = reversed?bar.getRight():bar.x;
               this.overlay.setLine(barIndex - 1, s3, prev, valueOnOverlap, ended);
            } else {
               avPoints = this.getBar(barIndex - 1);
               s3 = reversed?avPoints.getBottom():avPoints.y;
               valueOnOverlap = reversed?bar.y:bar.getBottom();
               this.overlay.setLine(barIndex - 1, prev, s3, ended, valueOnOverlap);
            }
         }

         // Keeps this point's end value coordinate for the next connector.
         prev = ended;
         boolean inverted;
         // The point counts as inverted when its end value falls on the far side of its start;
         // draw reads the flag later.
         if(rotated) {
            inverted = ended > began;
         } else {
            inverted = ended < began;
         }

         this.getPointModel(barIndex).inverted = inverted;
         this.getLabelRenderer(barIndex).layoutOnBar(painter, bar, rotated);
      }

   }

   void hitTest(final ChartRenderContext renderContext) {
      // The first bar containing the point wins; later bars are not checked.
      for(int i = 0; i < this.size; ++i) {
         HitRect bar = this.getBar(i);
         if(bar.contains(renderContext.x, renderContext.y)) {
            this.setHit(renderContext, this.getItem(i));
            break;
         }
      }

   }

   void paintSelection(Painter painter, final ChartRenderContext renderContext) {
      // Only the connector lines are drawn highlighted here, and only for a selected series that
      // has them.
      if(this.isSelected() && this.hasOverlay()) {
          beginHighlight(painter);
         this.overlay.paint(painter, renderContext);
          endHighlight(painter);
      }

   }

   int xPosition(final ChartAxisBase catAxisGroup, final PointValues point, final int xValues) {
      HitRect bar = this.getBar(xValues);
      // Uses only the bar rect's centre plus one; the axis and point arguments are not read.
      return this.isHorizontal()?bar.getCenterX() + 1:bar.getCenterY() + 1;
   }

   HitRect getBar(int index) {
      return (HitRect)this.bars.get(index);
   }

   private boolean hasOverlay() {
      return this.overlay != null;
   }

   public boolean isHorizontal() {
      return this.getChartGroup().active;
   }

   private BarPointModel getPointModel(int index) {
      return (BarPointModel)this.getItem(index);
   }

   private BarPointLabel getLabelRenderer(int index) {
      return (BarPointLabel)this.getLabel(index);
   }

   public void addToRegion(Rgn region) {
      ChartRenderContext.addRects(region, this.bars);
   }

   public void addToRegion(Rgn region, int index) {
      ChartRenderContext.addRect(region, this.getBar(index));
   }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can sit
     * inside a field initializer expression.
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
