package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;

/**
 * The data label of a bar: just beyond the bar's value end, on the side the bar grows to.
 */
class BarPointLabel extends PointLabel {

   BarPointLabel(ChartModel2 model, ChartSeriesItem item) {
      super(model, item);
   }

   /**
    * With the categories running horizontally (rotated) a bar grows up, or down when inverted;
    * otherwise it grows to the right, or to the left when inverted.
    */
   public void layoutOnBar(Painter painter, HitRect bar, boolean rotated) {
      boolean inverted = ((BarPointModel)this.item).inverted;
      if (rotated) {
         // Each case passes the point at the bar's value end and a side code from 0 to 3 for where
         // the label goes.
         this.place(painter, bar.getCenterX(), inverted ? bar.getBottom() : bar.y, inverted ? 1 : 0);
      } else {
         this.place(painter, inverted ? bar.x : bar.getRight(), bar.getCenterY(), inverted ? 2 : 3);
      }
   }
}
