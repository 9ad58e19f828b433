/*
 * A series element that is also a depth item. Its depth comes from a projected point through
 * computeDepth or is set directly through setDepth. It paints its body in the main pass or the
 * overlay pass of its 3D view, depending on that view's flipped flag. paintAt projects a point and
 * draws at its truncated pixel position.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartModel2;
import com.f1j.chart.SeriesEntry;
import com.f1j.chart.Series3DBase;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;
import com.f1j.chart.threed.paint.DepthItem;

public class Slab3D extends Series3DBase implements DepthItem
{
   private float depth;

   public Slab3D( ChartModel2 model, SeriesEntry parent )
   {
      super( model, parent );
   }

   public DepthItem createPaint()
   {
      return new Painter3D( this );
   }

   public void computeDepth( PaintContext3D context, float x, float y, float z )
   {
      this.depth = context.depthOf( x, y, z );
   }

   /**
    * Exactly one of paint and paintOverlay draws the body, so dispatchEvent never draws it twice
    * while flipped is unchanged.
    */
   public void paint( PaintContext3D context )
   {
      if (!isFlat()) super.renderBody( context.getPainter() );
   }

   public void paintOverlay( PaintContext3D context )
   {
      if (isFlat()) super.renderBody( context.getPainter() );
   }

   public float getDepth()
   {
      return depth;
   }

   public void paintAt( PaintContext3D context, float x, float y, float z )
   {
      Vector3D point = context.project( x, y, z );
      super.drawAt( context.getPainter(), (int) point.x, (int) point.y );
   }

   void setDepth( float value )
   {
      depth = value;
   }

   Painter3D getPaint()
   {
      return (Painter3D) painter;
   }

   /**
    * Casts the group's chart view, so a slab must belong to a Chart3DBase view.
    */
   Chart3DBase getParams()
   {
      return (Chart3DBase) getGroup().getChartView();
   }

   boolean isFlat()
   {
      return getParams().flipped;
   }
}
