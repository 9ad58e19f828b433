/*
 * Base for three-dimensional chart views. It owns a paint context, a transform, a wall, light
 * settings and a list of depth items kept in descending depth order. draw clears that list, lights
 * the context and calls paintSeries, while insertByDepth keeps the list sorted as items arrive.
 * processInput binds the painter again and calls paintContent, whose dispatchEvent either paints
 * the items in list order or routes an event or hit test. fitToView shrinks and shifts a view
 * offset until the projected wall fits a target rectangle, and an empty offset is what
 * isEmptyStack reports. The painter is bound only for the span of draw and processInput.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartElement;
import com.f1j.chart.ChartModel2;
import com.f1j.chart.ChartOptions;
import com.f1j.chart.ChartRenderContext;
import com.f1j.chart.threed.paint.DepthItem;
import com.f1j.chart.threed.paint.LightSettings;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Transform3D;
import com.f1j.chart.threed.paint.ViewMatrix;
import com.f1j.chart.threed.paint.Vector3D;
import com.f1j.chart.threed.paint.Wall3D;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;

import java.util.Vector;

public abstract class Chart3DBase extends ChartElement
{
   /**
    * When set, Slab3D bodies paint in dispatchEvent's overlay loop instead of the main loop.
    */
   boolean flipped;
   /**
    * Light settings
    */
   private LightSettings lightSettings;
   /**
    * The rectangle the view matrix is windowed to. fitToView shrinks and shifts it, and an empty
    * one marks the view as empty.
    */
   private HitRect viewOffset;
   /**
    * Current paint context
    */
   private PaintContext3D painter;
   /**
    * Its projected bounds and edges are what captureBounds measures.
    */
   private Wall3D wall;
   /**
    * 3-dim transformation
    */
   private Transform3D transform;
   /**
    * Depth items, kept sorted by descending depth
    */
   private Vector items = new Vector();

   public Chart3DBase( ChartModel2 model )
   {
      super( model );
      viewOffset = new HitRect();
      painter = new PaintContext3D();
      transform = new Transform3D();
      wall = new Wall3D();
      lightSettings = new LightSettings();
      lightSettings.setDefaults();
   }

   public void processInput( Painter target, ChartRenderContext renderContext )
   {
      // Frame painting is skipped when target is null, but binding and content painting still run.
      if (target != null) paintSelfFrame( target );
      bindPainter( target );
      paintContent( painter, renderContext );
      releasePainter();
   }

   public void update()
   {
      super.update();
   }

   public void draw( Painter target )
   {
      bindPainter( target );
      clearItems();
      painter.setLight( lightSettings );
      paintSeries( painter );
      releasePainter();
   }

   abstract void paintContent( PaintContext3D context, ChartRenderContext renderContext );

   abstract void paintSeries( PaintContext3D context );

   /**
    * Inserts before the first item with a smaller depth, so equal depths keep their arrival order.
    * For example, depths 5 and 3 plus a new 3 give 5, 3, 3, with the new item last.
    */
   void insertByDepth( DepthItem item )
   {
      float depth = item.getDepth();
      int count = getItemCount();
      for (int index = 0; index < count; ++index)
      {
         if (depth > getItem( index ).getDepth())
         {
            items.insertElementAt( item, index );
            return;
         }
      }
      items.addElement( item );
   }

   /**
    * Overwrites bounds with the wall's projected rectangle joined with its edge rectangle.
    */
   void captureBounds( HitRect bounds )
   {
      HitRect wallBounds = wall.getWallBounds( true ).getRect();
      HitRect edgeBounds = wall.getWallEdge( true ).getRect();
      bounds.copyFrom( wallBounds );
      bounds.union( edgeBounds );
   }

   /**
    * A dirty context paints every item, and then, when flipped, runs the overlay pass over all of
    * them. Otherwise a pending event is queried, routed and handled. With no event, the item under
    * the point is offered to each series that needs labels until one accepts it.
    */
   void dispatchEvent( PaintContext3D context, ChartRenderContext renderContext )
   {
      if (context.isDirty())
      {
         int count = getItemCount();
         for (int index = 0; index < count; ++index) getItem( index ).paint( painter );
         if (flipped) for (int index = 0; index < count; ++index) getItem( index ).paintOverlay( painter );
      }
      else
      {
         if (renderContext.hasEvent())
         {
            queryEvent( renderContext );
            routeEvent( renderContext );
            handleEvent( renderContext );
         }
         else
         {
            DepthItem hit = findItemAt( renderContext );
            if (hit != null)
            {
               int seriesCount = getSeriesCount();
               for (int index = 0; index < seriesCount; ++index)
               {
                  Series3DGroup series = getSeriesAt( index );
                  if (series.needsLabels() && series.paintItemFor( renderContext, hit )) break;
               }
            }
         }
      }
   }

   int getViewCount()
   {
      return getViewMatrix().getCount();
   }

   Vector3D getFrontBounds()
   {
      return painter.getBoundsAt( 0 );
   }

   Vector3D getRangeBounds( Vector3D bounds )
   {
      return painter.getBoundsInto( 0, bounds );
   }

   LightSettings getLightSettings()
   {
      return lightSettings;
   }

   short getWallType( boolean primary )
   {
      return getViewMatrix().getSideType( primary );
   }

   Series3DGroup getSeriesAt( int index )
   {
      // Every entry in the base's item list must be a Series3DGroup, or this cast fails.
      return (Series3DGroup) super.items.get( index );
   }

   ChartOptions getChartOptions()
   {
      return getChartModel().getChartOptions();
   }

   ViewMatrix getViewMatrix()
   {
      return painter.getViewMatrix();
   }

   Transform3D getTransform()
   {
      return transform;
   }

   Vector3D getRearBounds()
   {
      return transform.getFront();
   }

   Vector3D getBoundsBox()
   {
      return transform.getBack();
   }

   PaintContext3D bindPainter( Painter target )
   {
      painter.setPainter( target );
      return painter;
   }

   boolean isFlat()
   {
      return getViewMatrix().isFlat();
   }

   void paintItems( PaintContext3D context )
   {
      if (hasData())
      {
         int count = getSeriesCount();
         for (int index = 0; index < count; ++index)
         {
            Series3DGroup series = getSeriesAt( index );
            if (series.needsLabels()) series.paintSeries( context );
         }
      }
   }

   void releasePainter()
   {
      painter.setPainter( (Painter) null );
   }

   /**
    * Shrinks the view offset by the host's width and height each round until the captured wall
    * fits target or the offset becomes empty. It then shifts the offset so the bounds sit inside
    * target: bounds at x 5 with target x 10 move it 5 right. The matrix is updated again after the
    * shift.
    */
   void fitToView( PaintContext3D context, HitRect target )
   {
      viewOffset.copyFrom( target );
      HitRect bounds = super.host.newHitRect();
      // Repeat until the projected bounds fit within the target
      do
      {
         updateViewMatrix( context );
         captureBounds( bounds );
         // An empty offset leaves nothing to fit, so the loop ends even if the bounds are still
         // too large.
         if (isEmptyStack()) break;
         if (bounds.height > target.height || bounds.width > target.width)
         {
            viewOffset.inflate( -super.host.width, -super.host.height );
            continue;
         }
         break;
      }
      while (true);
      if (bounds.x < target.x)
      {
         viewOffset.x += target.x - bounds.x;
      }
      else if (bounds.getRight() > target.getRight())
      {
         viewOffset.x -= bounds.getRight() - target.getRight();
      }
      if (bounds.y < target.y)
      {
         viewOffset.y += target.y - bounds.y;
      }
      else if (bounds.getBottom() > target.getBottom())
      {
         viewOffset.y -= bounds.getBottom() - target.getBottom();
      }
      updateViewMatrix( context );
      super.host.releaseHitRect();
   }

   void paintBounds( PaintContext3D context )
   {
      Vector3D front = getBoundsBox();
      Vector3D back = getRearBounds();
      wall.paint( context, front.x, back.x, front.y, back.y, front.z, back.z );
   }

   void applyTransform( Vector3D point, Offset offset )
   {
      getViewMatrix().applyOffset( point, offset );
   }

   boolean isEmptyStack()
   {
      return viewOffset.isEmpty();
   }

   private void clearItems()
   {
      items.setSize( 0 );
   }

   private DepthItem getItem( int index )
   {
      return (DepthItem) items.elementAt( index );
   }

   private int getItemCount()
   {
      return items.size();
   }

   /**
    * Searches from the end of the list, so among overlapping items the one with the smallest depth
    * wins. Returns null when no item contains the point.
    */
   private DepthItem findItemAt( ChartRenderContext renderContext )
   {
      int index = getItemCount();
      DepthItem item;
      do
      {
         int previous = index;
         index = previous - 1;
         if (previous <= 0) return null;
         item = getItem( index );
      }
      while (!item.containsPoint( renderContext.x, renderContext.y ));
      return item;
   }

   /**
    * Windows the matrix to the offset and box, finishes it, and recomputes the wall edges for the
    * new view.
    */
   private void updateViewMatrix( PaintContext3D context )
   {
      ViewMatrix matrix = getViewMatrix();
      matrix.setWindow( viewOffset, getBoundsBox(), getRearBounds() );
      matrix.finish();
      wall.paintEdges( context );
   }

   /**
    * The face of a shape that faces the viewer most: 2 the top when looking down steeply, 4 the
    * bottom when looking up steeply, 3 the back once the chart is turned past 90 degrees, else 1
    * the front. Horizontal shapes skip the top and bottom test, as their long side runs along y.
    */
   short resolveStyle( boolean horizontal )
   {
      ViewMatrix matrix = getViewMatrix();
      int elevation = matrix.getElevation();
      if (!horizontal)
      {
         if (elevation > 45) return 2;
         if (elevation < -45) return 4;
      }
      return Math.abs( matrix.getRotation() ) > 90 ? (short) 3 : (short) 1;
   }
}
