package com.f1j.chart.threed;

import com.f1j.chart.ChartObject;
import com.f1j.chart.ChartRenderContext;
import com.f1j.chart.ChartSeriesView;
import com.f1j.chart.threed.paint.AxisLine3D;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;

/**
 * One of the three axes of a 3-D chart. It spans the chart box of its owner from the start to
 * the end corner along one component (setComponent), keeps its line and scale plane in chart
 * space, and its label block (label) in device space for the host's label layout.
 */
abstract class Axis3DBase extends Axis3D
{
   final Axes3DView owner;
   boolean centered;
   boolean enabled = true;
   boolean locked;
   boolean showLabels = true;
   boolean showTicks = true;
   private final AxisLine3D axisLine = new AxisLine3D();

   Axis3DBase( Axes3DView owner )
   {
      // The owner must also be a ChartObject, since the axis takes its model from the owner's
      // host.
      super( ( (ChartObject) owner ).host );
      this.owner = owner;
   }

   abstract boolean isValidFor( short type );

   abstract void setComponent( Vector3D point, float value );

   abstract void updateState( boolean apply );

   abstract void paintAxis( PaintContext3D context );

   abstract float getStartCoord();

   abstract float getEndCoord();

   abstract float getOffset();

   public abstract boolean isAxisVisible();

   public abstract boolean isLabelVisible();

   /**
    * Binds the axis to its model; the axis is drawn only while the model is visible.
    */
   void setSeries( ChartSeriesView series )
   {
      apply( series );
   }

   /**
    * Binds the scale (minimum, maximum, log) the axis maps values with.
    */
   void setCollection( com.f1j.chart.AxisScale scale )
   {
      this.scale = scale;
   }

   com.f1j.chart.AxisScale getValueScale()
   {
      return scale;
   }

   /**
    * Takes the direction and flags from the model and the chart again after a change. The value
    * axis runs along y while the chart stands upright (the owner is active), the category axis
    * along y while it lies; the series axis always runs in depth.
    */
   public void reset()
   {
      boolean upright = ( (com.f1j.chart.ChartElement) owner ).active;
      super.reset();
      // An axis that is neither primary nor secondary is never vertical.
      vertical = owner.isSecondaryAxis( this ) ? upright : owner.isPrimaryAxis( this ) && !upright;
      enabled = true;
      showLabels = showTicks = true;
      // Without an axis model, visible keeps whatever super.reset left it at.
      if (axisModel != null) visible = axisModel.isVisible();
      // Runs last, so the state is worked out from the new direction and flags.
      updateState( true );
   }

   /**
    * The index of the last series the axis serves; negative when the chart has no series.
    */
   int getStackIndex()
   {
      // For example, 3 series give 2, and no series gives -1.
      return owner.getSeriesCount() - 1;
   }

   boolean isStacked()
   {
      return owner.getStyle().isStacked();
   }

   Vector3D getStartBounds()
   {
      return owner.getRearBounds();
   }

   Vector3D getEndBounds()
   {
      return owner.getBoundsBox();
   }

   float getAxisLength()
   {
      // Uses abs so a box whose end lies below its start still gives a positive length.
      return Math.abs( getEndCoord() - getStartCoord() );
   }

   AxisLine3D getAxisLine()
   {
      return axisLine;
   }

   /**
    * Lays the axis line along the axis component, from the start to the end of the chart box, at
    * the box's front corner in the other two components.
    */
   void updateLayout( PaintContext3D context, boolean full )
   {
      Vector3D start = getStartBounds();
      // Both ends start as copies of the start corner, so after setComponent they differ only
      // along the axis component.
      axisLine.getStart().copyFrom( start );
      axisLine.getEnd().copyFrom( start );
      setComponent( axisLine.getStart(), getStartCoord() );
      setComponent( axisLine.getEnd(), getEndCoord() );
      // Only a full layout works out the axis state again.
      if (full) updateState( true );
   }

   /**
    * Draws the label block the host laid out for the axis.
    */
   void drawAxis( Painter target )
   {
      if (label != null && enabled && showLabels && label.isSizeable()) label.drawFull( target );
   }

   /**
    * Widens bounds by the label block of the axis.
    */
   public void updateBounds( HitRect bounds )
   {
      if (label != null && label.isSizeable()) label.updateBounds( bounds );
   }

   /**
    * Measures the label block into bounds: the block takes the room its labels need beside the
    * projected axis.
    */
   void paintRect( Painter target, HitRect bounds )
   {
      if (label != null && enabled && showLabels) label.paintShape( target, bounds );
   }

   void clearPaint( Painter target )
   {
      if (label != null) label.clearShape( target );
   }

   /**
    * Draws the axis line in the content pass.
    */
   void renderTo( Painter target, ChartRenderContext renderContext )
   {
      if (enabled && visible && isAxisVisible()) paintAxis( owner.bindPainter( target ) );
   }

   /**
    * Draws the major grid lines of the axis model across the back of the chart box: one line at
    * the start of each category band (or value step), from the front corner to the far side in
    * the component the axis does not run along.
    */
   void renderGrid( Painter target, ChartRenderContext renderContext )
   {
      if (axisModel == null || !enabled || !axisModel.getMajorGrid().isVisible()) return;
      PaintContext3D context = owner.bindPainter( target );
      Vector3D start = getStartBounds();
      Vector3D end = getEndBounds();
      Vector3D a = new Vector3D();
      Vector3D b = new Vector3D();
      // Uses <= to draw count + 1 lines, both edges of every band: 4 categories give 5 lines.
      int count = scale.getCategoryCount();
      for (int i = 0; i <= count; ++i)
      {
         float coord = valueToCoord( (double) i );
         // a and b are set in full on every pass, so earlier coordinates never carry over.
         a.set( start.x, start.y, end.z );
         // A vertical axis draws its gridline across x, and a lying one across y. setComponent
         // then puts both ends at the axis coordinate.
         b.set( vertical ? end.x : start.x, vertical ? start.y : end.y, end.z );
         setComponent( a, coord );
         setComponent( b, coord );
         Vector3D p = context.project( a.x, a.y, a.z );
         // The first end is copied out before the second projection, so the code does not rely on
         // project returning a fresh vector.
         int x1 = (int) p.x;
         int y1 = (int) p.y;
         p = context.project( b.x, b.y, b.z );
         target.lineTo( x1, y1, (int) p.x, (int) p.y );
      }
   }

   /**
    * Hands the content pass to the label block, which draws the labels or takes the hit.
    */
   void renderLabels( Painter target, ChartRenderContext renderContext )
   {
      if (label != null && enabled && showLabels && isLabelVisible()) label.processInput( target, renderContext );
   }
   /**
    * The gridline of index across the back of the chart box, projected to the device: from the
    * front corner to the far side in the component the axis does not run along.
    */
   public void setSpanEnds( Offset start, Offset end, int index, boolean limitPadding, boolean major )
   {
      Vector3D from = getStartBounds();
      Vector3D to = getEndBounds();
      float coord = valueToCoord( (double) index );
      Vector3D a = new Vector3D();
      Vector3D b = new Vector3D();
      a.set( from.x, from.y, to.z );
      b.set( vertical ? to.x : from.x, vertical ? from.y : to.y, to.z );
      setComponent( a, coord );
      setComponent( b, coord );
      projectTo( a, start );
      projectTo( b, end );
   }

   /**
    * The point on the axis line where the label of index, spanning span slots, is anchored: the
    * middle of the slots.
    */
   public void setPointPosition( Offset p, int index, int span )
   {
      // A single slot takes the middle of its band from coordOf. A wider label takes the midpoint
      // between band starts: index 2 with span 3 sits halfway between valueToCoord(2) and
      // valueToCoord(5).
      float coord = span == 1 ? coordOf( (double) index, true ) : ( valueToCoord( (double) index ) + valueToCoord( (double) ( index + span ) ) ) / 2.0F;
      Vector3D point = new Vector3D();
      point.copyFrom( getStartBounds() );
      setComponent( point, coord );
      projectTo( point, p );
   }

   /**
    * The tick mark of index on the axis line: across the axis on the device, inside (1), outside
    * (2) or crossing (3) it, length pixels long.
    */
   public void setSegmentEnds( Offset start, Offset end, int index, int style, short length, boolean major )
   {
      Vector3D point = new Vector3D();
      point.copyFrom( getStartBounds() );
      setComponent( point, valueToCoord( (double) index ) );
      projectTo( point, start );
      // Outside is left of a vertical axis and below a lying one.
      int dx = vertical ? -length : 0;
      int dy = vertical ? 0 : length;
      switch (style)
      {
         case 1:
            end.set( start.horizontal - dx, start.vertical - dy );
            break;
         case 2:
            end.set( start.horizontal + dx, start.vertical + dy );
            break;
         case 3:
            // end is set before start is overwritten, because both are worked out from the
            // original start.
            end.set( start.horizontal + dx, start.vertical + dy );
            start.set( start.horizontal - dx, start.vertical - dy );
            break;
         // Any other style gives a tick of zero length at the axis point.
         default:
            end.set( start.horizontal, start.vertical );
      }
   }

   /**
    * The anchor of the axis title: the middle of the axis line, moved outside by the reach of the
    * ticks and tick labels.
    */
   public void setLabelAnchor( Painter painter, Offset p )
   {
      Vector3D point = new Vector3D();
      point.copyFrom( getStartBounds() );
      setComponent( point, ( getStartCoord() + getEndCoord() ) / 2.0F );
      projectTo( point, p );
      // Without a painter the title is anchored on the axis line itself.
      int reach = painter != null ? measureExtent( painter, true ) : 0;
      // The title moves the same way as an outside tick: left of a vertical axis, below a lying
      // one.
      if (vertical) p.set( p.horizontal - reach, p.vertical );
      else p.set( p.horizontal, p.vertical + reach );
   }

   private void projectTo( Vector3D point, Offset p )
   {
      Vector3D out = owner.getViewMatrix().project( point.x, point.y, point.z, new Vector3D() );
      // The device point is truncated to whole pixels.
      p.set( (int) out.x, (int) out.y );
   }
}
