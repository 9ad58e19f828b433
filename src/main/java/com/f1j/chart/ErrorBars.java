/*
 * Models one side of a series' error bars: kinds 1 and 2 form the horizontal pair, 3 and 4 the
 * vertical pair, and the even kind is the negative side. Mode, amount, the custom flag and end
 * caps are mirrored onto the opposite side through getCounterpart, and readState shares the line
 * format the same way. getValues lazily turns the owning collection's error-bar source points into
 * end points and rebuilds them only while dirty is set, which the setters and copyFrom set.
 */
package com.f1j.chart;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

public class ErrorBars extends FormattedChartObject implements ErrorBarsModel {
   public short mode;
   public double amount;
   /**
    * Holds the computed points; clearCache drops it and the next dirty read recreates it.
    */
   private PointList cache;
   private boolean dirty;
   public short kind;
   public boolean endCaps;
   public boolean active;
   /**
    * The bar lengths come from cells rather than from the mode and amount.
    */
   public boolean custom;
   private SeriesCollection series;

   ErrorBars(SeriesCollection series, short kind) {
      this.series = series;
      this.kind = kind;
   }

   @Override
   public Copyable clone(CopyInfo info) {
      ChartCopyInfo copyInfo = (ChartCopyInfo)info;
      // The copy belongs to the collection held in the copy info's fills field, not to this
      // object's collection.
      ErrorBars copy = new ErrorBars(copyInfo.fills, this.kind);
      copy.copy(this, info);
      return copy;
   }

   @Override
   public void copy(Copyable source, CopyInfo info) {
      this.copyFrom((ErrorBars)source);
   }

   public void copyFrom(ErrorBars other) {
      super.copyFrom(other);
      this.kind = other.kind;
      this.mode = other.mode;
      this.amount = other.amount;
      this.endCaps = other.endCaps;
      this.custom = other.custom;
      this.active = other.active;
      // The copied values invalidate any cached points, so the copy recomputes on its first read.
      this.markDirty();
   }

   public void attachTo(SeriesCollection owner) {
      this.state.copyFrom(owner.model.line);
   }

   @Override
   public void clearSetting() {
      this.clearCache();
      this.notifyChanged(true, true);
   }

   @Override
   public int getIndex() {
      return this.series.groups.indexOf(this);
   }

   @Override
   public PointList getValues() {
      // Rebuilt only while dirty, so repeated reads share one PointList that the next rebuild
      // overwrites in place.
      if (this.dirty) {
         if (this.cache == null) {
            this.cache = new PointList(3);
         }

         PointList source = this.series.getErrorBarsValues();
         int size = source.getSize();
         this.cache.resize(size, true, true);
         boolean negative = this.isNegativeKind();
         boolean horizontal = this.isHorizontal();
         switch (this.mode) {
            case 1:
            case 2:
               for (int i = 0; i < size; i++) {
                  PointValues point = source.getPoint(i);
                  double second = point.getSecond();
                  double first = point.getFirst();
                  // Horizontal kinds measure from the second value and vertical kinds from the
                  // first; both source values are copied unchanged and the end goes into the
                  // third.
                  double base = horizontal ? second : first;
                  // Mode 2 adds the amount as a fixed length and mode 1 takes it as a percentage
                  // of the value: value 40 with amount 10 gives 50 in mode 2 and 44 in mode 1, or
                  // 30 and 36 on the negative side.
                  double delta = this.mode == 2 ? this.amount : base * this.amount / 100.0;
                  double end = negative ? base - delta : base + delta;
                  PointValues target = this.cache.getPoint(i);
                  target.setSecond(second);
                  target.setFirst(first);
                  target.setThird(end);
               }
               break;
            case 3:
               // sample standard deviation of the values, scaled by the amount
               double sum = 0.0;
               double sumOfSquares = 0.0;

               for (int i = 0; i < size; i++) {
                  PointValues point = source.getPoint(i);
                  double value = horizontal ? point.getSecond() : point.getFirst();
                  sum += value;
                  sumOfSquares += value * value;
               }

               double mean = sum / size;
               // The sample standard deviation from the running sums, times the amount: values 2,
               // 4 and 6 give (3·56 − 144) / 6 = 4, whose square root 2 is the deviation per unit
               // of amount; a single point gives 0/0 and so NaN.
               double deviation = Math.sqrt((size * sumOfSquares - sum * sum) / (size * (size - 1))) * this.amount;

               for (int i = 0; i < size; i++) {
                  PointValues point = source.getPoint(i);
                  // Every bar in this mode starts at the mean on the measured axis and ends one
                  // scaled deviation beyond it, so all bars share the same end.
                  double second = horizontal ? mean : point.getSecond();
                  double first = horizontal ? point.getFirst() : mean;
                  double end = negative ? mean - deviation : mean + deviation;
                  PointValues target = this.cache.getPoint(i);
                  target.setSecond(second);
                  target.setFirst(first);
                  target.setThird(end);
               }
               break;
            default:
               break;
         }

         this.dirty = false;
      }

      return this.cache;
   }

   @Override
   public SeriesCollectionView getOwner() {
      return this.series;
   }

   @Override
   public int getCount() {
      return this.series.getChartIndex();
   }

   @Override
   public short getMode() {
      return this.mode;
   }

   @Override
   public int getMax() {
      return 100;
   }

   @Override
   public short getKind() {
      return this.kind;
   }

   @Override
   public double getAmount() {
      return this.amount;
   }

   @Override
   public boolean isFormatSet() {
      return this.state.isSet();
   }

   @Override
   public boolean isEndCaps() {
      return this.endCaps;
   }

   @Override
   public boolean isNotDefaultState() {
      return this.active;
   }

   @Override
   public boolean isHorizontal() {
      return this.kind == 1 || this.kind == 2;
   }

   public boolean isVertical() {
      return this.kind == 3 || this.kind == 4;
   }

   public boolean isNegativeKind() {
      return this.kind == 2 || this.kind == 4;
   }

   public void setMode(short mode) throws F1Exception {
      // Accepts 1 to 3, the modes getValues computes; the counterpart takes the value directly,
      // without its own check or notification.
      if (!ChartValidator.isValidLabelPos(mode)) {
         ObjConst.throwInvalidArgument();
      }

      if (this.mode != mode) {
         this.mode = mode;
         ErrorBars counterpart = this.getCounterpart();
         counterpart.mode = mode;
         counterpart.markDirty();
         this.notifyChanged(true, true);
      }
   }

   public boolean isCustom() {
      return this.custom;
   }

   /**
    * Shared with the opposite side, like the mode.
    */
   public void setCustom(boolean custom) {
      if (this.custom != custom) {
         this.custom = custom;
         ErrorBars counterpart = this.getCounterpart();
         counterpart.custom = custom;
         counterpart.markDirty();
         this.notifyChanged(true, true);
      }
   }

   @Override
   public void setEndCaps(boolean endCaps) {
      if (this.endCaps != endCaps) {
         this.endCaps = endCaps;
         this.getCounterpart().endCaps = endCaps;
         // End caps do not change the values, so neither side is marked dirty and notifyChanged
         // skips the recalculation.
         this.notifyChanged(true, false);
      }
   }

   /**
    * The check reads the argument, so a negative argument is refused.
    */
   public void setAmount(double amount) throws F1Exception {
      if (amount < 0.0) {
         ObjConst.throwInvalidArgument();
      }

      if (this.amount != amount) {
         this.amount = amount;
         ErrorBars counterpart = this.getCounterpart();
         counterpart.amount = amount;
         counterpart.markDirty();
         this.notifyChanged(true, true);
      }
   }

   public boolean isHidden() {
      return this.state.isHidden();
   }

   public void setEnabled(boolean enabled) {
      this.setFlag(enabled);
   }

   @Override
   public void setFlag(boolean active) {
      // Ignored when the parent chart does not support error bars in this direction or the flag is
      // unchanged. Turning on goes to the superclass; turning off drops the cache, and clearCache
      // also clears active.
      if (this.series.getParent().supportsErrorBars(this.isHorizontal()) && this.active != active) {
         this.active = active;
         if (this.active) {
            super.setFlag(active);
         } else {
            this.clearCache();
         }

         this.notifyChanged(true, true);
      }
   }

   @Override
   ChartContext2 getPhContext() {
      return this.series.getChartHost();
   }

   // the error bars on the opposite side of the same direction
   ErrorBars getCounterpart() {
      byte counterpartKind;
      // Kinds 1 and 2 swap and so do 3 and 4; kind 4 and any other value fall to the default and
      // map to 3.
      switch (this.kind) {
         case 1:
            counterpartKind = 2;
            break;
         case 2:
            counterpartKind = 1;
            break;
         case 3:
            counterpartKind = 4;
            break;
         default:
            counterpartKind = 3;
      }

      return this.series.getGroupByType(counterpartKind);
   }

   @Override
   void resetColor() {
      // Restores the defaults: line shown, mode 2 with amount 0, end caps on and not custom;
      // clearCache also clears active, and markDirty forces a rebuild on the next read.
      this.state.setHidden(false);
      this.mode = 2;
      this.amount = 0.0;
      this.endCaps = true;
      this.custom = false;
      this.clearCache();
      this.markDirty();
   }

   @Override
   void onChanged() {
      this.notifyChanged(false, false);
   }

   @Override
   void readState(ChartSeriesFormat format) {
      // After reading its own state, the line format is copied onto the opposite side so both
      // sides draw alike.
      super.readState(format);
      ((FormattedChartObject)this.getCounterpart()).state.copyFrom(super.state);
   }

   void clearCache() {
      this.active = false;
      this.cache = null;
   }

   void invalidate() {
      this.markDirty();
   }

   void notifyChanged(boolean changed, boolean recalculate) {
      // With recalculate the cache is invalidated and the collection's owner links are updated;
      // the collection is marked dirty in every case, with changed passed through.
      if (recalculate) {
         this.markDirty();
         this.series.updateOwnerLinks();
      }

      this.series.markDirty(changed);
   }

   void markDirty() {
      this.dirty = true;
   }
}
