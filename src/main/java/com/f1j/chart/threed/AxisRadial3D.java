package com.f1j.chart.threed;

import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;

/**
 * Value axis of a 3-D chart (axis kind 1): maps values linearly, or by their logarithm on a log
 * scale, from the minimum at the start of the chart box to the maximum at its end, along y while
 * vertical, else along x.
 */
class AxisRadial3D extends Axis3DBase
{
   AxisRadial3D( Axes3DView view )
   {
      super( view );
   }

   public boolean isValidFor( short type )
   {
      return type == 1;
   }

   public boolean isAxisVisible()
   {
      return visible;
   }

   public boolean isLabelVisible()
   {
      // Labels also need the axis to be enabled; the line needs only visibility.
      return enabled && visible;
   }

   void setComponent( Vector3D point, float value )
   {
      if (vertical) point.y = value;
      else point.x = value;
   }

   /**
    * This axis keeps no state of its own to update.
    */
   void updateState( boolean apply )
   {
   }

   /**
    * The axis line runs at the front corner of the box, where the category axis starts.
    */
   void paintAxis( PaintContext3D context )
   {
      getAxisLine().draw( context );
   }

   float getStartCoord()
   {
      Vector3D bounds = getStartBounds();
      return vertical ? bounds.y : bounds.x;
   }

   float getEndCoord()
   {
      Vector3D bounds = getEndBounds();
      return vertical ? bounds.y : bounds.x;
   }

   float coordOf( double value, boolean flag )
   {
      com.f1j.chart.AxisScale scale = getValueScale();
      double min = scale.getMin();
      double max = scale.getMax();
      double t;
      if (scale.isLogarithmic())
      {
         // The scale's minimum and maximum must be positive. With min 1, max 100 and value 10, t
         // is 0.5.
         t = ( Math.log10( value ) - Math.log10( min ) ) / ( Math.log10( max ) - Math.log10( min ) );
      }
      else
      {
         // The scale's minimum and maximum must differ. With min 0, max 50 and value 10, t is 0.2.
         t = ( value - min ) / ( max - min );
      }
      float start = getStartCoord();
      float end = getEndCoord();
      // Reversed maps the minimum to the end. With start 0, end 10 and t 0.25, this gives 2.5, or
      // 7.5 when reversed.
      return reversed ? (float) ( end - t * ( end - start ) ) : (float) ( start + t * ( end - start ) );
   }

   float valueToCoord( double value )
   {
      return coordOf( value, false );
   }

   float getCategoryWidth( double value )
   {
      // The distance covered by one unit from value; on a log scale it depends on value.
      return Math.abs( coordOf( value + 1.0, false ) - coordOf( value, false ) );
   }

   /**
    * Where the other axes cross this one: at the scale's base value.
    */
   float getOffset()
   {
      return coordOf( getValueScale().getBaseValue(), false );
   }
}
