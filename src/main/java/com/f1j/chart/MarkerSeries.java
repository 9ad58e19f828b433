package com.f1j.chart;

import com.f1j.math.MathUtil;
import com.f1j.math.PolarMath;
import com.quavivan.paint.IntRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.HitRect;

/**
 * Radial axis of a polar chart; scale is the angle used to turn a radius into a point, set by
 * setScale.
 */
class MarkerSeries extends ChartAxis {
   double scale;
   private SeriesGroup owner;

   MarkerSeries(SeriesGroup group) {
      super(group.chart);
      this.owner = group;
   }

   /**
    * Widens the dirty bounds by the model tolerance around the last snapshot, only when the axis
    * is visible and a snapshot exists.
    */
   public void paint(HitRect bounds) {
      super.paint(bounds);
      if (super.visible) {
         IntRect segment = this.lastSnapshot();
         if (segment != null) {
            HitRect rect = super.model.newHitRect();
            segment.fillBounds(rect);
            rect.inflate(super.model.toleranceX, super.model.toleranceY);
            bounds.union(rect);
            // The rectangle from obtainRect is handed back here, so it must not be kept past this
            // call.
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

   public IntRect createState() {
      return new IntRect();
   }

   public AxisScroller createLabelLayout() {
      return null;
   }

   /**
    * Places the marker on this axis and the matching one on the next axis of the group at the same
    * index.
    */
   public void layoutMarker(Offset pos, Offset partnerPos, int index, boolean flag, boolean fromCells) {
      this.computeMarkerPos(pos, index, fromCells);
      this.owner.nextAxis(this).computeMarkerPos(partnerPos, index, fromCells);
   }

   public void layoutMarkerAt(Offset pos, int index, int span) {
      this.computeMarkerPos(pos, index, true);
   }

   public int measureExtent(Painter painter) {
      return this.measureExtent(painter, true) + super.model.toleranceX;
   }

   public int getBaseSize() {
      return this.owner.bounds.getHalfWidth();
   }

   /**
    * The first index and style 0 draw no tick: end collapses onto pos.
    */
   public void drawMarker(Offset pos, Offset end, int index, int length, short style, boolean fromCells) {
      this.computeMarkerPos(pos, index, fromCells);
      if (index > 0 && style != 0) {
         PolarMath.tickEnds(pos.horizontal, pos.vertical, length, this.scale, pos, end);
      } else {
         end.set(pos.horizontal, pos.vertical);
      }

   }

   public void drawLabel(Painter painter, Offset pos) {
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
      FormattableChartObject gridlines = major ? super.axisModel.getMajorGridlines() : super.axisModel.getMinorGridlines();
      return super.showsGridlines(major) && !gridlines.isHidden();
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
      return super.axisModel.isEmpty();
   }

   IntRect lastSnapshot() {
      int count = this.getSnapshotCount();
      // With no snapshots this returns null, which paint checks for.
      return count > 0 ? this.getSnapshot(count - 1) : null;
   }

   // Maps the value to a radius along this axis and converts it to a point at the axis angle.
   void computePosition(Offset pos, double value, boolean clamp) {
      // Adding 0.5 before the cast rounds non-negative radii to the nearest pixel; e.g. 0.5 of a
      // base size of 101 gives 50.5 + 0.5 = 51.
      int radius = (int)(super.data.normalize(value, clamp) * (double)this.getBaseSize() + 0.5);
      int x = this.scaleX(radius);
      int y = this.scaleY(radius);
      // Clamping keeps the point inside the axis line's bounding box.
      if (clamp) {
         x = MathUtil.clampInt(super.line.minX(), x, super.line.maxX());
         y = MathUtil.clampInt(super.line.minY(), y, super.line.maxY());
      }

      pos.horizontal = x;
      pos.vertical = y;
   }

   /**
    * Must run before computePosition, since scaleX and scaleY read the centre stored in line.x1
    * and line.y1.
    */
   void setScale(double scale) {
      this.scale = scale;
      HitRect bounds = this.owner.bounds;
      int radius = bounds.getHalfWidth();
      ((IntRect)super.line).x1 = bounds.getCenterX();
      ((IntRect)super.line).y1 = bounds.getCenterY();
      // The far end of the axis sits at full radius, half the group's bounds width, from the
      // centre.
      super.line.x2 = this.scaleX(radius);
      super.line.y2 = this.scaleY(radius);
   }

   boolean isReversed() {
      return false;
   }

   private void computeMarkerPos(Offset pos, int index, boolean fromCells) {
      double value;
      if (fromCells) {
         value = super.data.getCell(0, index).getNumber();
      } else {
         value = super.data.getCategoryValues().valueAt(index);
      }

      this.computePosition(pos, value, true);
   }

   /**
    * Offsets the centre by the polar x component and rounds to the nearest pixel.
    */
   private int scaleX(int radius) {
      return (int)(((IntRect)super.line).x1 + PolarMath.polarX(radius, this.scale) + 0.5D);
   }

   private int scaleY(int radius) {
      return (int)(((IntRect)super.line).y1 + PolarMath.polarY(radius, this.scale) + 0.5D);
   }
}
