/*
 * Places categories along the z coordinate of the plot box, spacing them evenly as the axis length
 * over the category count. valueToCoord is the core mapping. coordOf, coordAt and categoryCoord
 * build on it, averaging two edge positions when the axis is centered or an item spans several
 * categories. ValueAxis3D extends this class and swaps the coordinate and direction.
 */
package com.f1j.chart.threed;

import com.f1j.chart.AxisLabelRenderer;
import com.f1j.chart.AxisRenderer;
import com.f1j.chart.threed.paint.AxisScale;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;

class CategoryAxis3D extends Axis3DBase
{
   CategoryAxis3D( Axes3DView view )
   {
      super( view );
   }

   public boolean isValidFor( short type )
   {
      return type == 3;
   }

   public AxisRenderer createRenderer()
   {
      return new AxisLabelRenderer( this );
   }

   /**
    * Any non-zero tick type from the base collapses to 1, and 0 stays 0.
    */
   public short getTickType()
   {
      short type = super.getTickType();
      return type != 0 ? (short) 1 : type;
   }

   public boolean isTickEnabled()
   {
      // Ticks are enabled only while the workbook is attached and the axis is not locked.
      if (owner.getWorkbook().isAttached())
      {
         return !locked;
      }
      return false;
   }

   public boolean isLabelVisible()
   {
      return enabled && visible;
   }

   public boolean isAxisVisible()
   {
      return true;
   }

   void setComponent( Vector3D point, float value )
   {
      point.z = value;
   }

   void updateState( boolean apply )
   {
      if (apply && isStacked() && owner.isTertiaryAxis( this ))
      {
         // Stacked series share one row in depth, so the series axis shows no labels or ticks.
         showLabels = showTicks = false;
      }
   }

   /**
    * The axis line runs along the front corner of the box.
    */
   void paintAxis( PaintContext3D context )
   {
      getAxisLine().draw( context );
   }

   Vector3D getEndpoint( AxisScale scale, boolean primary )
   {
      return primary ? scale.getPoint( 1 ) : scale.getPoint( 3 );
   }

   float getStartCoord()
   {
      return getStartBounds().z;
   }

   float getEndCoord()
   {
      return getEndBounds().z;
   }

   /**
    * Linear in value: with an axis length of 100 and 4 categories, value 1 gives 25.
    */
   float getCategorySpan( double value )
   {
      int count = scale.getCategoryCount();
      return (float) ( value * getAxisLength() / count );
   }

   float getCategoryWidth( double value )
   {
      float coord = valueToCoord( value );
      return Math.abs( valueToCoord( value + 1.0 ) - coord );
   }

   /**
    * Not reversed, values count down from the end coordinate; reversed, they count up from the
    * start. With start 0, end 100 and span 25, value 1 maps to 75, or to 25 when reversed.
    */
   float valueToCoord( double value )
   {
      float span = getCategorySpan( value );
      return reversed ? getStartCoord() + span : getEndCoord() - span;
   }

   float getOffset()
   {
      return 0.0F;
   }

   /**
    * When centered, a value sits midway between its edge and the next, so edges at 75 and 50 give
    * 62.5. The flag is ignored.
    */
   float coordOf( double value, boolean flag )
   {
      if (centered)
      {
         return averageCoord( value, 1 );
      }
      return valueToCoord( value );
   }

   /**
    * A span of 1 defers to coordOf so the centered rule applies, while wider spans average the
    * edges that lie span apart.
    */
   float coordAt( int index, int span )
   {
      if (span == 1) return coordOf( (double) index, true );
      return averageCoord( (double) index, span );
   }

   float categoryCoord( int index, boolean flag )
   {
      return valueToCoord( (double) index );
   }

   private float averageCoord( double value, int span )
   {
      return ( valueToCoord( value ) + valueToCoord( value + (double) span ) ) / 2.0F;
   }
}
