/*
 * Paints a band with two tabs: the inherited borderArea shows the footer range and an extra
 * borderRenderer shows the header range. layoutSummary sizes both from the painter's bounds,
 * computeOutline joins them with mainArea into one path, and hitTest checks the header tab before
 * the inherited areas.
 */
package com.f1j.ss.report;

import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Painter;

public class ReportCellRenderer extends ReportBandPainter {

   private ReportBorderRenderer borderRenderer;
   
   public ReportCellRenderer() {
      borderRenderer = new ReportBorderRenderer( this );
   }
   
   @Override
   void layoutSummary( final Painter p ) {
      final Rect oBounds     = super.painter.getBounds();
      final Rect oCellBounds = super.painter.getVisibleBounds();

      int       left, top;
      int       dx;
      int       height;
      
      if ( super.spec.hasFooter() == true ) {
         // computeBounds is given oCellBounds for the footer range; the tab's top and height are
         // read from it, and its width runs from the band's left edge to the painter's yOffset.
         super.painter.computeBounds( super.spec.getFooterRange(), oCellBounds );

         left = oBounds.left;
         top    = oCellBounds.top;            
         dx     = super.painter.yOffset - left;
         height = oCellBounds.getHeight();
         borderArea.drawRight( left, top, dx, height );
      } else {
         // A cleared tab has no points, so isActive is false and the outline and hit test skip it.
         borderArea.clearBorder();
      }
      
      if ( super.spec.hasHeader() == true ) {
         super.painter.computeBounds( super.spec.getHeaderRange(), oCellBounds );
         
         left = oBounds.left;
         top    = oCellBounds.top;            
         dx     = super.painter.yOffset - left;
         height = oCellBounds.getHeight();
         borderRenderer.drawLeft( left, top, dx, height );
      } else {
         borderRenderer.clearBorder();
      }
   }
   
   
   @Override
   void computeOutline( final PointArray path ) {
      
      final boolean isBorderActive = borderArea.isActive();
      final boolean isLeftActive   = borderRenderer.isActive();
      
      path.npoints = 0;
      if ( isBorderActive ) {
         // Fixed indices tie this to the point order of drawRight for borderArea and drawLeft for
         // borderRenderer, and to mainArea having at least four points.
         path.addPoint( borderArea.xpoints[0], borderArea.ypoints[0] );
         path.addPoint( mainArea.xpoints[1],   mainArea.ypoints[1] );
         path.addPoint( mainArea.xpoints[2],   mainArea.ypoints[2] );
         // With the header tab present the path detours around it through its bottom-left, its
         // notch, its top-left and its top-right point, then closes along the footer tab.
         if ( isLeftActive ) {
            // We have two polygons side-by-side          
            path.addPoint( borderRenderer.xpoints[3], borderRenderer.ypoints[3] );            
            path.addPoint( borderRenderer.xpoints[4], borderRenderer.ypoints[4] );
            path.addPoint( borderRenderer.xpoints[0], borderRenderer.ypoints[0] );
            path.addPoint( borderRenderer.xpoints[1], borderRenderer.ypoints[1] );
         } else {
            path.addPoint( mainArea.xpoints[3],   mainArea.ypoints[3] );
         }
         path.addPoint( borderArea.xpoints[2], borderArea.ypoints[2] );
         
         path.addPoint( borderArea.xpoints[3], borderArea.ypoints[3] );
         path.addPoint( borderArea.xpoints[4], borderArea.ypoints[4] );
         
      } else {
         // Without a footer tab the path starts at mainArea's first point instead.
         path.addPoint( mainArea.xpoints[0], mainArea.ypoints[0] );
         path.addPoint( mainArea.xpoints[1], mainArea.ypoints[1] );      
         path.addPoint( mainArea.xpoints[2],   mainArea.ypoints[2] );
         if ( isLeftActive ) {
            // We have two polygons side-by-side          
            path.addPoint( borderRenderer.xpoints[3], borderRenderer.ypoints[3] );            
            path.addPoint( borderRenderer.xpoints[4], borderRenderer.ypoints[4] );
            path.addPoint( borderRenderer.xpoints[0], borderRenderer.ypoints[0] );
            path.addPoint( borderRenderer.xpoints[1], borderRenderer.ypoints[1] );
         } else {
            path.addPoint( mainArea.xpoints[3],   mainArea.ypoints[3] );
         }
      }
   }
   
   @Override
   void paintBand( Painter p ) {
      super.paintBand( p );
      // The header tab's label is drawn after the band so it sits on top.
      borderRenderer.paintSelection( p, false );
   }
   
   ReportBorderHost hitTest( int x, int y ) {
   
      // The header tab is tested first and wins wherever it overlaps the inherited areas.
      if ( borderRenderer.containsPoint( x, y ) == true ) {
         return borderRenderer;
      } else {
         return super.hitTest( x, y );
      }
   }

}
