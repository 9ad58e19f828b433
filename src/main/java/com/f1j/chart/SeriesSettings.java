/*
 * Decides which points of a group's first visible series are split off, by one of four kinds: the
 * last count points (0), points below the mean (1), points below a percentage of a series value
 * (2), or a manual choice (3). While stale is set, count and mean are derived from the points on
 * each read; setMeanValue clears it and setCount sets it from its argument. A setter whose value
 * affects the current kind reapplies the choice through notifyChanged, which reselects the points
 * and clears the series' formats.
 */
package com.f1j.chart;

import com.f1j.math.MathUtil;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;

public class SeriesSettings extends Obj {
   public short kind;
   public double meanValue;
   public int count;
   public int percentage;
   public int limit;
   public int scale;
   public boolean enabled;
   /**
    * When set, count and mean are recomputed from the points whenever they are read.
    */
   public boolean stale;
   /**
    * Point option of the group's chart style (setChartFlags bit 0x2000000).
    */
   public boolean showPoints;
   public int minSize = 50;
   private SeriesGroup owner;

   /**
    * A new group's settings start from their defaults.
    */
   SeriesSettings(SeriesGroup owner) {
      this.owner = owner;
      this.reset();
   }

   public void copy(Copyable source, CopyInfo info) {
      SeriesSettings other = (SeriesSettings)source;
      this.enabled = other.enabled;
      this.stale = other.stale;
      this.kind = other.kind;
      this.count = other.count;
      this.meanValue = other.meanValue;
      this.percentage = other.percentage;
      this.limit = other.limit;
      this.scale = other.scale;
      this.showPoints = other.showPoints;
      this.minSize = other.minSize;
   }

   public int getScale() {
      return this.scale;
   }

   public int getLimit() {
      return this.limit;
   }

   public int getPercentage() {
      return this.percentage;
   }

   /**
    * The total of the plotted slice values of the group's first visible series: the slices of
    * the main pie, or with secondary those split off to the second pie.
    */
   public double computeSliceTotal(boolean secondary) {
      PointList points = this.getSeries().getErrorBars(!secondary);
      double total = 0.0;

      for (int i = 0; i < points.getSize(); i++) {
         total += points.getPoint(i).getFirst();
      }

      return total;
   }

   /**
    * The smallest size, in percent of their full size, the pie's data labels may be shrunk to
    * when they do not fit.
    */
   public int getMinSize() {
      return this.minSize;
   }

   public int getCount() {
      this.ensureCount();
      return this.count;
   }

   public short getKind() {
      return this.kind;
   }

   public double getMeanValue() {
      this.ensureMean();
      return this.meanValue;
   }

   public boolean isDirty() {
      return this.stale;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   /**
    * The index addresses the points of the first visible series.
    */
   public boolean isSelected(int index) {
      return this.getSeries().getSeriesAt(index).selected;
   }

   public void setEnabled(boolean enabled) {
      if (this.enabled != enabled) {
         this.enabled = enabled;
         this.notifyChanged(true, false);
      }
   }

   public void setScale(int scale) {
      if (this.scale != scale) {
         this.scale = scale;
         this.notifyChanged(true, false);
      }
   }

   public void setLimit(int limit) {
      if (this.limit != limit) {
         this.limit = limit;
         this.notifyChanged(true, false);
      }
   }

   public void setSelected(int index, boolean selected) {
      DataPoint point = this.getSeries().getSeriesAt(index);
      if (point.selected != selected) {
         point.selected = selected;
         // A manual choice is reapplied only under kind 3; under any other kind the next reapply
         // recomputes the selection and overwrites this flag.
         if (this.kind == 3) {
            this.notifyChanged(true, true);
         }

         this.stale = false;
      }
   }

   public void setPercentage(int percentage) {
      if (this.percentage != percentage) {
         this.percentage = percentage;
         if (this.kind == 2) {
            this.notifyChanged(true, true);
         }

         this.stale = false;
      }
   }

   public void setCount(int count, boolean stale) {
      // Fires when either the count or the flag changes; passing stale true lets the next read or
      // apply derive the count again, replacing the value just given.
      if (this.count != count || this.stale != stale) {
         this.count = count;
         this.stale = stale;
         if (this.kind == 0) {
            this.notifyChanged(true, true);
         }
      }
   }

   public void setKind(short kind) {
      if (this.kind != kind) {
         this.kind = kind;
         this.notifyChanged(true, true);
         // stale is cleared only after reapplying, so a group that was still stale derives its
         // count or mean once more during this change.
         this.stale = false;
      }
   }

   public void setMeanValue(double meanValue) {
      if (this.meanValue != meanValue) {
         this.meanValue = meanValue;
         // Cleared before reapplying, so applyMean uses the given mean instead of deriving one.
         this.stale = false;
         if (this.kind == 1) {
            this.notifyChanged(true, true);
         }
      }
   }

   /**
    * Defaults: stale so count and mean are derived, count 2, 33 percent, limit 75, scale 100,
    * labels shrinking to half their size at most.
    */
   void reset() {
      this.enabled = false;
      this.stale = true;
      this.kind = 0;
      this.count = 2;
      this.percentage = 33;
      this.meanValue = 0.0;
      this.limit = 75;
      this.scale = 100;
      this.minSize = 50;
   }

   void notifyChanged(boolean changed, boolean reapply) {
      // The owner is told first; reapplying also clears the first visible series' formats.
      this.owner.markChanged(changed);
      // A group without series has no points to choose yet.
      if (reapply && this.getSeries() != null) {
         this.applyKind();
         this.getSeries().clearFormats();
      }
   }

   void applyKind() {
      SeriesCollection series = this.getSeries();
      // Nothing is selected or pinned when there is no series or it has no points.
      if (series == null || series.getDataPointCount() == 0) {
         return;
      }

      switch (this.kind) {
         case 0:
            this.applyCount();
            break;
         case 1:
            this.applyMean();
            break;
         case 2:
            this.applyPercentage();
            break;
         case 3:
            this.applyNone();
      }

      // The last point is always pinned, and is selected exactly when no visible point was
      // selected after the kind's pass.
      DataPoint last = this.getSeries().getLastSeries();
      last.pinned = true;
      last.selected = !this.hasSelection();
   }

   private void ensureCount() {
      if (this.stale) {
         // One third of the visible points, rounded: 7 points give 2.33, which rounds to 2.
         this.count = (int)MathUtil.roundNearest(this.getSeries().countVisibleSeries() * 1.0 / 3.0);
      }
   }

   private void ensureMean() {
      if (this.stale) {
         SeriesCollection series = this.getSeries();
         int size = series.countVisibleSeries();
         double sum = 0.0;

         for (int i = 0; i < size; i++) {
            sum += series.getSeriesAt(i).getWeight();
         }

         // Average weight of the visible points; with none visible this is 0/0 and so NaN.
         this.meanValue = sum / size;
      }
   }

   private boolean hasSelection() {
      SeriesCollection series = this.getSeries();
      int size = series.countVisibleSeries();

      for (int i = 0; i < size; i++) {
         if (series.getSeriesAt(i).selected) {
            return true;
         }
      }

      return false;
   }

   private void applyNone() {
   }

   private void applyPercentage() {
      SeriesCollection series = this.getSeries();
      int size = series.countVisibleSeries();
      // The threshold is the percentage of getDefaultValue(true): 200 at 33 percent gives 66, and
      // only points below 66 are selected.
      double threshold = series.getDefaultValue(true) * this.percentage / 100.0;

      for (int i = 0; i < size; i++) {
         DataPoint point = series.getSeriesAt(i);
         point.selected = point.getValue() < threshold;
      }
   }

   private void applyCount() {
      SeriesCollection series = this.getSeries();
      int size = series.countVisibleSeries();
      this.ensureCount();
      // Selects the last count visible points: with 7 points and count 2 the first is 5, so points
      // 5 and 6 are selected; a count above the size selects all points and zero or less selects
      // none.
      int first = size - this.count;

      for (int i = 0; i < size; i++) {
         series.getSeriesAt(i).selected = i >= first;
      }
   }

   private void applyMean() {
      SeriesCollection series = this.getSeries();
      int size = series.countVisibleSeries();
      this.ensureMean();

      for (int i = 0; i < size; i++) {
         DataPoint point = series.getSeriesAt(i);
         // The comparison is strict, so a point equal to the mean stays unselected.
         point.selected = point.getValue() < this.meanValue;
      }
   }

   // first visible series of the group, or the first one when none is visible
   private SeriesCollection getSeries() {
      int index = 0;

      while (index < this.owner.getActiveCount()) {
         SeriesCollection series = this.owner.getSeries(index);
         if (!series.visible) {
            index++;
            continue;
         }

         return series;
      }

      return this.owner.getSeries(0);
   }
}
