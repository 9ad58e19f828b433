/*
 * Lays out and paints a three-dimensional plot with three axes and three walls on top of
 * Chart3DBase. update reads the chart options and model, sets the light and the flipped flag by
 * level, rebuilds the primary axis when the first series' kind no longer fits it, and binds axes
 * and walls to the model's collections and formats. Painting runs computeScale, then
 * paintBackdrop, which repeatedly fits the projected box into the available rectangle through
 * paintIfChanged and fitToView, then the series items and axis lines. paintContent then renders
 * walls, grid, depth items, axes and labels in that order. primaryAxis stays null until update
 * runs, so update must come before any painting or bounds call.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartElement;
import com.f1j.chart.ChartModel2;
import com.f1j.chart.ChartModel3;
import com.f1j.chart.ChartObject;
import com.f1j.chart.ChartOptions;
import com.f1j.chart.ChartRenderContext;
import com.f1j.chart.ChartSeriesView;
import com.f1j.chart.SeriesNode;
import com.f1j.chart.SeriesCollectionView;
import com.f1j.chart.SeriesGroupView;
import com.f1j.chart.threed.paint.LightSettings;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Transform3D;
import com.f1j.chart.threed.paint.ViewMatrix;
import com.f1j.chart.threed.paint.Vector3D;
import com.f1j.chart.threed.paint.Wall3D;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.util.Array;

public class Axes3DView extends Chart3DBase
{
   /**
    * Copied from the options' reversed flag in update. When set, computeScale collapses depth to a
    * single row and, without auto scale, stretches z by the gap ratio.
    */
   boolean hasTickMarks;
   /**
    * Built in update from the first series view's kind, and replaced whenever isValidFor rejects a
    * later kind.
    */
   private Axis3DBase primaryAxis;
   /**
    * Built once with kind 1 and rebound to collection 0 on every update.
    */
   private Axis3DBase secondaryAxis = createAxis( (short) 1 );
   /**
    * Built once with kind 3 and rebound to depth collection 0 on every update.
    */
   private Axis3DBase tertiaryAxis = createAxis( (short) 3 );
   private Wall3DView backWall;
   private Wall3DView sideWall;
   private Wall3DView floorWall;
   /**
    * Holds the layout rectangle from the last paintIfChanged call, which compares each new
    * rectangle against a copy of this one.
    */
   private HitRect scratchBounds;
   /**
    * Exists only at levels 1 to 3: ensurePlotInfo creates it there and clearPlotInfo clears and
    * drops it at any other level.
    */
   private LegendBar legendBar;
   private final Vector3D tempVector = new Vector3D();

   /**
    * Only the walls and scratch rectangle are made here, because the primary axis depends on the
    * series kind known at update.
    */
   public Axes3DView( ChartModel2 model )
   {
      super( model );
      backWall = new Wall3DView( model, (short) 20 );
      sideWall = new Wall3DView( model, (short) 21 );
      floorWall = new Wall3DView( model, (short) 21 );
      scratchBounds = new HitRect();
   }

   /**
    * Passes the bounds to the base and then to all three axes, so primaryAxis must already exist.
    */
   public void updateBounds( HitRect bounds )
   {
      super.updateBounds( bounds );
      primaryAxis.updateBounds( bounds );
      secondaryAxis.updateBounds( bounds );
      tertiaryAxis.updateBounds( bounds );
   }

   /**
    * Accepts type codes 0 to 4 and 13, and only while the view is frozen.
    */
   public boolean acceptsType( short type )
   {
      return ( type == (short) 2 || type == (short) 4 || type == (short) 0 || type == (short) 1 || type == 3 || type == 13 ) && this.isFrozen();
   }

   /**
    * Types 0 and 4 both give a BarSeries3D. Any code not listed returns null, so callers must
    * handle a null node.
    */
   public SeriesNode createSeries( short type )
   {
      switch (type)
      {
         case 0:
         case 4:
            return new BarSeries3D( super.host );
         case 1:
            return new Line3DSeries( super.host );
         case 2:
            return new Pie3DSeries( super.host );
         case 3:
            return new Area3DSeries( super.host );
      }
      return null;
   }

   public void update()
   {
      super.update();
      ChartOptions options = getChartOptions();
      hasTickMarks = options.isReversed();
      // The three depth options are truncated to int before they set the view angles.
      getViewMatrix().setView( (int) options.getDepthX(), (int) options.getDepthY(), (int) options.getDepthZ(), active, true );
      // Levels 2 and 3 set flipped when the group's overlap is non-zero, which moves Slab3D bodies
      // from the main paint pass to the overlay pass. Levels 1 to 3 keep a legend bar, and every
      // other level drops it.
      switch (getLevel())
      {
         case 1:
            super.flipped = false;
            getLightSettings().set( 0, 0.0F, 1.0F, 0.35F, 1.0F );
            ensurePlotInfo();
            break;
         case 2:
         case 3:
            super.flipped = ( getStyle().getOverlap() != 0 );
            getLightSettings().set( 0, 0.0F, 0.0F, 1.0F, 1.0F );
            ensurePlotInfo();
            break;
         default:
            super.flipped = false;
            getLightSettings().set( 0, 0.0F, 0.0F, 1.0F, 1.0F );
            clearPlotInfo();
      }
      ChartModel3 chartModel = getChartModel();
      ChartSeriesView seriesView = chartModel.getSeriesView( 0 );
      // For example, a kind-3 first series after a ValueAxis3D was made for kind 0 fails
      // isValidFor, so a CategoryAxis3D replaces it.
      if (primaryAxis == null || !primaryAxis.isValidFor( seriesView.getKind() ))
      {
         primaryAxis = createAxis( seriesView.getKind() );
      }
      primaryAxis.setSeries( seriesView );
      secondaryAxis.setCollection( chartModel.getCollection( 0 ) );
      tertiaryAxis.setCollection( chartModel.getDepthCollection( 0 ) );
      backWall.setSeriesGroup( chartModel.getWallFormat() );
      sideWall.setSeriesGroup( chartModel.getFloorFormat() );
      floorWall.setSeriesGroup( chartModel.getFloorFormat() );
      // Resets come after every binding so each axis recomputes against the freshly set series and
      // collections.
      primaryAxis.reset();
      secondaryAxis.reset();
      tertiaryAxis.reset();
   }

   public boolean hasData()
   {
      // True once fitToView has left a non-empty view offset.
      return !isEmptyStack();
   }

   void paintContent( PaintContext3D context, ChartRenderContext renderContext )
   {
      // Walls are rendered first, the grid is drawn over them, and then the walls' static pass
      // runs. The sorted depth items follow, with axes and labels last so they lie on top.
      paintPass( context, renderContext, true );
      renderGrid( context, renderContext );
      paintPass( context, renderContext, false );
      dispatchEvent( context, renderContext );
      renderAxes( context, renderContext );
      renderLabels( context, renderContext );
   }

   LegendBar refreshState()
   {
      // Null outside levels 1 to 3.
      return legendBar;
   }

   Axis3DBase getPrimaryAxis( SeriesCollectionView collection )
   {
      return primaryAxis;
   }

   Axis3DBase getTertiaryAxis( SeriesCollectionView collection )
   {
      return secondaryAxis;
   }

   Axis3DBase getQuaternaryAxis( SeriesCollectionView collection )
   {
      return tertiaryAxis;
   }

   Axis3DBase getSecondaryAxis()
   {
      return secondaryAxis;
   }

   Wall3DView wallFor( Axis3DBase axis )
   {
      // The secondary axis pairs with the side wall, and every other axis with the back wall.
      return isSecondaryAxis( axis ) ? sideWall : backWall;
   }

   Wall3DView altWallFor( Axis3DBase axis )
   {
      // The tertiary axis pairs with the side wall, and every other axis with the floor.
      return isTertiaryAxis( axis ) ? sideWall : floorWall;
   }

   boolean hasLegendBar()
   {
      // Picks the back wall's active or inactive format by this element's active flag and reports
      // that format's visibility. paintPass draws the back wall only when this holds.
      return ( ( (ChartElement) this ).active ? backWall.getActive() : backWall.getInactive() ).isVisible();
   }

   boolean isVisibleAxis( Axis3DBase axis )
   {
      return isInnerAxis( axis );
   }

   /**
    * Only a vertical secondary axis can be inner, and only on primary wall types 2, 4, 6 or 8. The
    * primary and tertiary axes never are.
    */
   boolean isInnerAxis( Axis3DBase axis )
   {
      boolean inner;
      if (isPrimaryAxis( axis ))
      {
         inner = false;
      }
      else
      {
         if (isSecondaryAxis( axis ))
         {
            short wallType;
            if (axis.vertical)
            {
               wallType = getWallType( true );
               inner = wallType == 2 || wallType == 4 || wallType == 6 || wallType == 8;
            }
            else
            {
               inner = false;
            }
         }
         else
         {
            inner = false;
         }
      }
      return inner;
   }

   boolean isPrimaryAxis( Axis3DBase axis )
   {
      return axis == primaryAxis;
   }

   boolean isSecondaryAxis( Axis3DBase axis )
   {
      return axis == secondaryAxis;
   }

   boolean isTertiaryAxis( Axis3DBase axis )
   {
      return axis == tertiaryAxis;
   }

   void paintSeries( PaintContext3D context )
   {
      // The scale comes first, because paintBackdrop fits the box that computeScale sizes. Items
      // then paint into the fitted view.
      computeScale( context );
      paintBackdrop( context );
      paintItems( context );
      Painter target = context.getPainter();
      primaryAxis.drawAxis( target );
      secondaryAxis.drawAxis( target );
      tertiaryAxis.drawAxis( target );
      // Primary-axis labels go in one list and the other two in a second, so the host lays them
      // out as two groups. The two borrowed arrays are released together afterwards.
      if (( (ChartObject) this ).host.isReady())
      {
         Array primaryShapes = ( (ChartObject) this ).host.newArray();
         Array otherShapes = ( (ChartObject) this ).host.newArray();
         if (primaryAxis.label.isSizeable()) primaryShapes.add( primaryAxis.label );
         if (secondaryAxis.label.isSizeable()) otherShapes.add( secondaryAxis.label );
         if (tertiaryAxis.label.isSizeable()) otherShapes.add( tertiaryAxis.label );
         ( (ChartObject) this ).host.layoutElements( target, primaryShapes, otherShapes );
         ( (ChartObject) this ).host.releaseArrays( 2 );
      }
   }

   /**
    * Paints the base wall, then three walls, each flattened on one coordinate. The y wall sits at
    * front.y. The x wall sits at back.x for wall types above 4 and front.x otherwise. The floor
    * sits at back.z for types 3 to 6 and front.z otherwise. For example, type 5 puts both the x
    * wall and the floor at the back.
    */
   void paintBounds( PaintContext3D context )
   {
      super.paintBounds( context );
      Vector3D front = getBoundsBox();
      Vector3D back = getRearBounds();
      Wall3D xWall;
      Wall3D yWall;
      // The active flag swaps which of the side and back walls plays the x role and which the y
      // role.
      if (( (ChartElement) this ).active)
      {
         xWall = sideWall;
         yWall = backWall;
      }
      else
      {
         xWall = backWall;
         yWall = sideWall;
      }
      yWall.paint( context, front.x, back.x, front.y, front.y, front.z, back.z );
      short wallType = getWallType( true );
      float overrideX = wallType > 4 ? back.x : front.x;
      xWall.paint( context, overrideX, overrideX, front.y, back.y, front.z, back.z );
      float overrideZ = wallType >= 3 && wallType <= 6 ? back.z : front.z;
      floorWall.paint( context, front.x, back.x, front.y, back.y, overrideZ, overrideZ );
   }

   /**
    * Once the base fit settles the view matrix, each wall recomputes its projected edges for the
    * new view.
    */
   void fitToView( PaintContext3D context, HitRect target )
   {
      super.fitToView( context, target );
      backWall.paintEdges( context );
      sideWall.paintEdges( context );
      floorWall.paintEdges( context );
   }

   private void clearPlotInfo()
   {
      if (legendBar != null)
      {
         legendBar.clear();
         legendBar = null;
      }
   }

   /**
    * Maps kinds 0 and 2 to ValueAxis3D, 1 to AxisRadial3D and 3 to CategoryAxis3D. Any other kind
    * gives null.
    */
   private Axis3DBase createAxis( short type )
   {
      switch (type)
      {
         case 0:
         case 2:
            return new ValueAxis3D( this );
         case 1:
            return new AxisRadial3D( this );
         case 3:
            return new CategoryAxis3D( this );
      }
      return null;
   }

   private void renderAxes( PaintContext3D context, ChartRenderContext renderContext )
   {
      Painter target = context.getPainter();
      primaryAxis.renderTo( target, renderContext );
      secondaryAxis.renderTo( target, renderContext );
      tertiaryAxis.renderTo( target, renderContext );
   }

   private void renderGrid( PaintContext3D context, ChartRenderContext renderContext )
   {
      Painter target = context.getPainter();
      primaryAxis.renderGrid( target, renderContext );
      secondaryAxis.renderGrid( target, renderContext );
      tertiaryAxis.renderGrid( target, renderContext );
   }

   private void renderLabels( PaintContext3D context, ChartRenderContext renderContext )
   {
      Painter target = context.getPainter();
      primaryAxis.renderLabels( target, renderContext );
      secondaryAxis.renderLabels( target, renderContext );
      tertiaryAxis.renderLabels( target, renderContext );
   }

   /**
    * Walls paint unlit: the light is cleared first and the chart's light settings are restored at
    * the end, so the depth items painted later are shaded. The true pass calls render with the
    * render context and the false pass calls renderStatic.
    */
   private void paintPass( PaintContext3D context, ChartRenderContext renderContext, boolean pass )
   {
      context.setLight( (LightSettings) null );
      if (hasLegendBar())
      {
         if (pass)
         {
            backWall.render( context, renderContext );
         }
         else
         {
            backWall.renderStatic( context );
         }
      }
      if (pass)
      {
         sideWall.render( context, renderContext );
         floorWall.render( context, renderContext );
      }
      else
      {
         sideWall.renderStatic( context );
         floorWall.renderStatic( context );
      }
      context.setLight( getLightSettings() );
   }

   /**
    * Adds each axis label's shape into bounds, which paintIfChanged then joins into the layout
    * rectangle.
    */
   private void paintShapes( Painter target, HitRect bounds )
   {
      primaryAxis.label.paintShape( target, bounds );
      secondaryAxis.label.paintShape( target, bounds );
      tertiaryAxis.label.paintShape( target, bounds );
   }

   private void ensurePlotInfo()
   {
      if (legendBar == null)
      {
         legendBar = new LegendBar();
      }
   }

   /**
    * Fits the plot in stages. The first fit is unbounded, the next counts the secondary and
    * tertiary axis areas measured into bounds, and the last adds the primary axis. The rectangle
    * borrowed from the host is released before the axis lines paint.
    */
   private void paintBackdrop( PaintContext3D context )
   {
      Painter target = context.getPainter();
      HitRect bounds = ( (ChartObject) this ).host.newHitRect();
      // A null target forces a fit and an axis layout without any label or target bounds.
      paintIfChanged( context, null );
      secondaryAxis.clearPaint( target );
      secondaryAxis.paintRect( target, bounds );
      tertiaryAxis.clearPaint( target );
      tertiaryAxis.paintRect( target, bounds );
      paintIfChanged( context, bounds );
      primaryAxis.clearPaint( target );
      // When active, the primary axis is first measured on its own. If it needs more room than
      // bounds holds, for example a width of 120 against 100, which gives growX 20, it is laid out
      // and fitted one extra time.
      if (( (ChartElement) this ).active)
      {
         HitRect measured = ( (ChartObject) this ).host.newHitRect();
         primaryAxis.paintRect( target, measured );
         int growX = Math.max( 0, measured.width - bounds.width );
         int growY = Math.max( 0, measured.height - bounds.height );
         ( (ChartObject) this ).host.releaseHitRect();
         // Lay out again when the primary axis needs more room than the bounds give
         if (growX > 0 || growY > 0)
         {
            primaryAxis.paintRect( target, bounds );
            paintIfChanged( context, bounds );
            primaryAxis.clearPaint( target );
         }
      }
      primaryAxis.paintRect( target, bounds );
      paintIfChanged( context, bounds );
      // This call sees the layout that the previous call produced. If the labels still reach
      // outside that rectangle, it fits again and the old label shapes are cleared.
      if (paintIfChanged( context, bounds ))
      {
         clearEdges( target );
      }
      ( (ChartObject) this ).host.releaseHitRect();
      primaryAxis.paintAxis( context );
      secondaryAxis.paintAxis( context );
      tertiaryAxis.paintAxis( context );
   }

   /**
    * Builds the new layout rectangle from the view's own rectangle, the axis label shapes and
    * target. It refits only when target is null or the rectangle is not inside the previous one,
    * and returns whether a fit happened. The host copy held in previous is released at the end.
    */
   private boolean paintIfChanged( PaintContext3D context, HitRect target )
   {
      HitRect previous = ( (ChartObject) this ).host.copyHitRect( scratchBounds );
      scratchBounds.copyFrom( this );
      boolean unbounded = target == null;
      if (!unbounded)
      {
         HitRect measured = ( (ChartObject) this ).host.newHitRect();
         paintShapes( context.getPainter(), measured );
         scratchBounds.union( measured );
         ( (ChartObject) this ).host.releaseHitRect();
         scratchBounds.union( target );
      }
      boolean changed = unbounded || !previous.contains( scratchBounds );
      if (changed)
      {
         fitToView( context, scratchBounds );
         // With auto scale, up to three passes capture the wall size and scale x and y by the
         // ratio of the layout rectangle to it, refitting after each pass. For example, a 200-wide
         // rectangle over 160-wide captured bounds stretches x by 1.25. The loop stops early once
         // the view offset is empty.
         if (getChartOptions().isAutoScale())
         {
            for (int pass = 0; pass < 3 && !isEmptyStack(); ++pass)
            {
               captureBounds( previous );
               float heightRatio = (float) scratchBounds.height / previous.height;
               float widthRatio = (float) scratchBounds.width / previous.width;
               Vector3D rear = getRearBounds();
               // The room left in width stretches the box along x, in height along y.
               setScale( context, Math.abs( rear.x ) * widthRatio, Math.abs( rear.y ) * heightRatio, Math.abs( rear.z ) );
               fitToView( context, scratchBounds );
            }
         }
         primaryAxis.updateLayout( context, unbounded );
         secondaryAxis.updateLayout( context, unbounded );
         tertiaryAxis.updateLayout( context, unbounded );
      }
      ( (ChartObject) this ).host.releaseHitRect();
      return changed;
   }

   /**
    * Sizes the plot box from counts: x from the categories, or from the workbook's overlap count
    * when grouped; z from the series count; and y between them. With 4 categories and 3 series,
    * not centered and not single, y is max((4+3-1)/2, 1) = 3. The largest count, 4, then gives
    * scales of 0.5, 0.375 and 0.375.
    */
   private void computeScale( PaintContext3D context )
   {
      ChartOptions options = getChartOptions();
      SeriesGroupView group = getStyle();
      // Depth collapses to one row when hasTickMarks is set or the group overlaps.
      int single = hasTickMarks || group.getOverlap() != 0 ? 1 : 0;
      int seriesCount = getSeriesCount();
      int xCount;
      int yCount;
      int zCount;
      if (getWorkbook().isGrouped())
      {
         xCount = getWorkbook().getOverlapCount();
         yCount = xCount;
         zCount = seriesCount;
         if (single != 0)
         {
            zCount = 1;
         }
         else
         {
            yCount = ( xCount + zCount ) / 2;
         }
      }
      else
      {
         xCount = primaryAxis.scale.getCategoryCount();
         yCount = xCount;
         zCount = seriesCount;
         if (primaryAxis.centered)
         {
            if (single != 0)
            {
               zCount = 1;
            }
            else
            {
               yCount = ( xCount + zCount ) / 2;
            }
         }
         else
         {
            if (single != 0)
            {
               zCount = 1;
               yCount = Math.max( xCount - 1, 1 );
            }
            else
            {
               yCount = Math.max( ( xCount + zCount - 1 ) / 2, 1 );
            }
         }
      }
      // Level 13 drops one depth row, so a single row becomes zCount 0 and scaleZ 0.
      if (getLevel() == 13)
      {
         --zCount;
      }
      int largest = Math.max( xCount, zCount );
      float scaleX = xCount * 0.5F / largest;
      float scaleY = yCount * 0.5F / largest;
      float scaleZ = zCount * 0.5F / largest;
      // Without auto scale, the options and the view's aspect ratio adjust y and z.
      if (!options.isAutoScale())
      {
         if (hasTickMarks)
         {
            float gap = group.getXGapRatio() / 100.0F;
            scaleZ *= ( zCount + options.getRotationX() / 100.0F ) / ( seriesCount + gap );
         }
         if (options.isPerspective())
         {
            // In perspective, y follows this view's own aspect ratio: width over height when
            // active, height over width otherwise.
            scaleY *= ( (ChartElement) this ).active ? (float) ( (HitRect) this ).width / ( (HitRect) this ).height : (float) ( (HitRect) this ).height / ( (HitRect) this ).width;
         }
         else
         {
            scaleY *= options.getScaleY() / 100.0F;
         }
         scaleZ *= options.getScaleZ() / 100.0F;
      }
      // An inactive view swaps the x and y scales.
      if (!( (ChartElement) this ).active)
      {
         float swap = scaleX;
         scaleX = scaleY;
         scaleY = swap;
      }
      setScale( context, scaleX, scaleY, scaleZ );
   }

   private void clearEdges( Painter target )
   {
      primaryAxis.label.clearShape( target );
      secondaryAxis.label.clearShape( target );
      tertiaryAxis.label.clearShape( target );
   }

   /**
    * Rebuilds the matrix between a push and a pop, starting from identity. It then translates z by
    * the box depth times the zoom, scales to the box and rotates. The zoom is 100 over the max
    * depth, with the depth clamped to at least 1, so a max depth of 200 gives 0.5.
    */
   private void applyViewTransform()
   {
      ChartOptions options = getChartOptions();
      ViewMatrix matrix = getViewMatrix();
      matrix.pushMatrix();
      matrix.loadIdentity();
      Vector3D front = getBoundsBox();
      Vector3D back = getRearBounds();
      float depth = back.x + back.z;
      float zoom = 100.0F / Math.max( options.getMaxDepth(), 1 );
      matrix.translate( 0.0F, 0.0F, -( depth * zoom ) );
      matrix.scale( front, back, zoom );
      matrix.rotate();
      matrix.popMatrix();
   }

   /**
    * Translates the transform by minus each scale, then scales it, repaints the walls for the new
    * box and refreshes the view transform. Both computeScale and the auto-scale loop go through
    * here.
    */
   private void setScale( PaintContext3D context, float scaleX, float scaleY, float scaleZ )
   {
      Transform3D transform = getTransform();
      transform.translate( -scaleX, -scaleY, -scaleZ );
      transform.scale( scaleX, scaleY, scaleZ );
      paintBounds( context );
      applyViewTransform();
   }

   /**
    * A scratch vector the series fill while they place their shapes; its value lasts only until
    * the next use.
    */
   Vector3D getTempVector()
   {
      return tempVector;
   }
}
