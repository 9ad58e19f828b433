/*
 * Builds a drag outline for a selected 3-D point. It copies the front-side vertices of the group's
 * shape at the selection's index into a Path3D and stores in depthOffset how far the back side
 * extends below the front. depthOffset is set only by createPath, so it must be read after that
 * call.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartModel2;
import com.f1j.chart.SeriesEntry;
import com.f1j.chart.Selection;
import com.f1j.chart.threed.paint.Face3D;
import com.f1j.chart.threed.paint.Path3D;
import com.f1j.chart.threed.paint.Vector3D;
import com.f1j.chart.threed.paint.SolidShape3D;

/**
 * The view of a 3-D data point that a drag moves. createPath gives the outline of the point's
 * shape, its front side in chart space; depthOffset is how far the shape's depth reaches below
 * that front side on screen, so the drag bounds cover the whole body.
 */
public class PlotArea3D extends Slab3D
{
   int depthOffset;
   /** Leader line style the point's label uses while highlighted. */
   short highlightStyle;

   public PlotArea3D( ChartModel2 model, SeriesEntry parent )
   {
      super( model, parent );
   }

   Path3D createPath( Selection selection )
   {
      // The group must be a Series3DGroup, or this cast throws.
      SolidShape3D shape = ( (Series3DGroup) getGroup() ).getShape( selection.getIndex() );
      Face3D front = shape.getFrontSide();
      Face3D back = shape.getBackSide();
      Path3D path = new Path3D();
      int count = front.getVertexCount();
      for (int i = 0; i < count; ++i)
      {
         Vector3D v = front.getVertex( i );
         path.addPoint( v.x, v.y, v.z );
      }
      // Example: a front bottom of 100 and a back bottom of 112 give 12; a back side that ends
      // higher gives 0.
      depthOffset = Math.max( 0, back.getRect().getBottom() - front.getRect().getBottom() );
      return path;
   }
}
