/*
 * Maps values onto the x or y coordinate of the plot box, chosen by vertical, for kinds 0 and 2.
 * It reuses the category span arithmetic but counts up from the start when not reversed.
 * updateState hides labels and ticks or disables the axis for stacked and unstacked cases, and
 * paintAxis pins its line to the secondary axis offset.
 */
package com.f1j.chart.threed;

import com.f1j.chart.threed.paint.AxisLine3D;
import com.f1j.chart.threed.paint.AxisScale;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;

class ValueAxis3D extends CategoryAxis3D
{
   ValueAxis3D( Axes3DView view )
   {
      super( view );
   }

   public boolean isValidFor( short type )
   {
      return type == 0 || type == 2;
   }

   public boolean isAxisVisible()
   {
      return axisModel != null && axisModel.isVisible();
   }

   void setComponent( Vector3D point, float value )
   {
      if (vertical) point.y = value;
      else point.x = value;
   }

   /**
    * For stacked series, a reversed axis shows labels and ticks only on wall types 3, 4, 7 or 8,
    * and the axis is disabled when the back wall is hidden. Unstacked, a negative stack index
    * disables it.
    */
   void updateState( boolean apply )
   {
      if (apply)
      {
         if (isStacked())
         {
            if (isReversedAxis())
            {
               short type = owner.getWallType( true );
               showLabels = showTicks = type == 3 || type == 4 || type == 7 || type == 8;
            }
            if (!owner.hasLegendBar())
            {
               enabled = false;
            }
         }
         else if (getStackIndex() < 0)
         {
            enabled = false;
         }
      }
   }

   void paintAxis( PaintContext3D context )
   {
      float offset = owner.getSecondaryAxis().getOffset();
      AxisLine3D line = getAxisLine();
      Vector3D start = line.getStart();
      Vector3D end = line.getEnd();
      // Both ends get the same offset on the coordinate the axis does not run along.
      if (vertical)
      {
         end.x = offset;
         start.x = offset;
      }
      else
      {
         end.y = offset;
         start.y = offset;
      }
      line.draw( context );
   }

   Vector3D getEndpoint( AxisScale scale, boolean primary )
   {
      if (primary || !vertical)
      {
         return scale.getPoint( 3 );
      }
      return scale.getPoint( 1 );
   }

   float getEndCoord()
   {
      Vector3D bounds = getEndBounds();
      return vertical ? bounds.y : bounds.x;
   }

   float getStartCoord()
   {
      Vector3D bounds = getStartBounds();
      return vertical ? bounds.y : bounds.x;
   }

   /**
    * Runs opposite to CategoryAxis3D: with start 0, end 100 and span 25, value 1 maps to 25, or to
    * 75 when reversed.
    */
   float valueToCoord( double value )
   {
      float span = getCategorySpan( value );
      return reversed ? getEndCoord() - span : getStartCoord() + span;
   }
}
