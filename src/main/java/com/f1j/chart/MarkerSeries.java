/*
 * Maps scale values to points along one spoke of a polar series group. setScale sets the spoke
 * from the group's bounds centre out to half the bounds width at the given scale, through
 * PolarMath. computePosition turns a value into a radius along that spoke, and the tick, span and
 * point helpers build on it. setScale must run before any position is computed, because scaleX and
 * scaleY read the spoke origin. The owning group supplies the base radius, the next spoke,
 * visibility and read-only state.
 */
package com.f1j.chart;

import com.f1j.math.MathUtil;
import com.f1j.math.PolarMath;
import com.quavivan.paint.IntRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.HitRect;

class MarkerSeries extends ChartAxis {
   double scale;
   private SeriesGroup owner;

   MarkerSeries(SeriesGroup group) {
      super(group.chart);
      this.owner = group;
   }

   public void updateBounds(HitRect bounds) {
      super.updateBounds(bounds);
      if (super.visible) {
         // Only the last snapshot, grown by the model's tolerance, is added to the bounds, and
         // only while the axis is visible.
         IntRect segment = this.lastSnapshot();
         if (segment != null) {
            HitRect rect = super.model.newHitRect();
            segment.fillBounds(rect);
            rect.inflate(super.model.toleranceX, super.model.toleranceY);
            bounds.union(rect);
            super.model.releaseHitRect();
         }
      }

   }

   public boolean acceptsKind(short kind) {
      return kind == 1;
   }

   public AxisRenderer createRenderer() {
      return new AxisTickRenderer(this);
   }

   public IntRect createBounds() {
      return new IntRect();
   }

   public AxisScroller createAdapter() {
      return null;
   }

   public void setSpanEnds(Offset pos, Offset partnerPos, int index, boolean flag, boolean major) {
      // pos is set at this spoke's tick, and partnerPos at the same tick index on the group's next
      // spoke.
      this.computeMarkerPos(pos, index, major);
      this.owner.nextAxis(this).computeMarkerPos(partnerPos, index, major);
   }

   public void setPointPosition(Offset pos, int index, int span) {
      // span is ignored here: the position is always taken at the major tick of index.
      this.computeMarkerPos(pos, index, true);
   }

   public int measureExtent(Painter painter) {
      return this.measureExtent(painter, true) + super.model.toleranceX;
   }

   public int getBaseSize() {
      // Every spoke's full length is half the group's bounds width.
      return this.owner.bounds.getHalfWidth();
   }

   public void setSegmentEnds(Offset pos, Offset end, int index, int length, short style, boolean major) {
      this.computeMarkerPos(pos, index, major);
      // Index 0 is the origin, so its segment, like any segment of style 0, collapses to a single
      // point. Otherwise PolarMath.tickEnds sets both ends from the tick point, its length and
      // this spoke's scale.
      if (index > 0 && style != 0) {
         PolarMath.tickEnds(pos.horizontal, pos.vertical, length, this.scale, pos, end);
      } else {
         end.set(pos.horizontal, pos.vertical);
      }

   }

   public void setLabelAnchor(Painter painter, Offset pos) {
   }

   public boolean isStacked() {
      return false;
   }

   public boolean isHighlightable() {
      return this.isEditable();
   }

   public boolean isDisplayed() {
      return super.isDisplayed() && this.owner.showsAxis(this);
   }

   public boolean isClipped() {
      return false;
   }

   public boolean showsGridlines(boolean major) {
      // The major or minor options of the axis model decide this, on top of the base rule.
      FormattableChartObject gridlines = major ? super.axisModel.getPrimaryOptions() : super.axisModel.getSecondaryOptions();
      return super.showsGridlines(major) && !gridlines.getState().isHidden();
   }

   public boolean isEditable() {
      return !this.owner.isReadOnly();
   }

   public boolean isHorizontal() {
      return false;
   }

   public boolean isLabelVisible() {
      return true;
   }

   public boolean isPolar() {
      return true;
   }

   public boolean isEmpty() {
      return this.getValueCount() == 0;
   }

   IntRect lastSnapshot() {
      int count = this.getSnapshotCount();
      return count > 0 ? this.getSnapshot(count - 1) : null;
   }

   // Maps the value to a radius along this axis and converts it to a point at the axis angle.
   void computePosition(Offset pos, double value, boolean clamp) {
      // The scale fraction times the base size gives the radius, rounded by adding 0.5. For
      // example, 0.25 of a base of 90 gives 22.5, then 23.
      int radius = (int)(normalize(super.scale.scaleValue(value, false), clamp) * (double)this.getBaseSize() + 0.5);
      int x = this.scaleX(radius);
      int y = this.scaleY(radius);
      if (clamp) {
         // With clamp, the point is also pulled into the box spanned by the spoke line.
         x = MathUtil.clampInt(super.line.getLeft(), x, super.line.getRight());
         y = MathUtil.clampInt(super.line.getTop(), y, super.line.getBottom());
      }

      pos.horizontal = x;
      pos.vertical = y;
   }

   void setScale(double scale) {
      this.scale = scale;
      // The spoke runs from the bounds centre to a radius of half the bounds width. The origin
      // must be set before scaleX and scaleY, which read x1 and y1.
      HitRect bounds = this.owner.bounds;
      int radius = bounds.getHalfWidth();
      super.line.x1 = bounds.getCenterX();
      super.line.y1 = bounds.getCenterY();
      super.line.x2 = this.scaleX(radius);
      super.line.y2 = this.scaleY(radius);
   }

   /**
    * With clamp, a fraction of the scale is kept within 0 to 1, so the point stays on the axis.
    */
   private static double normalize(double fraction, boolean clamp) {
      return clamp ? Math.max(0.0D, Math.min(1.0D, fraction)) : fraction;
   }

   boolean isReversed() {
      return false;
   }

   /**
    * The point of the major tick of index, or of the minor tick of index (the scale's minimum
    * plus index minor units).
    */
   private void computeMarkerPos(Offset pos, int index, boolean major) {
      double value;
      if (major || !(super.scale instanceof ValueScale)) {
         value = super.scale.getTickValues().get(index);
      } else {
         double[] limits = ((ValueScale)super.scale).computeLimits();
         // For example, a minimum of 0, a minor unit of 2.5 and index 3 give the value 7.5.
         value = limits[0] + index * limits[3];
      }

      // Tick positions are always clamped onto the spoke.
      this.computePosition(pos, value, true);
   }

   private int scaleX(int radius) {
      // The polar offset is added to the spoke origin and rounded to the nearest pixel.
      return (int)(super.line.x1 + PolarMath.polarX(radius, this.scale) + 0.5D);
   }

   private int scaleY(int radius) {
      return (int)(super.line.y1 + PolarMath.polarY(radius, this.scale) + 0.5D);
   }
}
