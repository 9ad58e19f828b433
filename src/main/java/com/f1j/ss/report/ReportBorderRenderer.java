/*
 * Holds the polygon outline of a band tab and the rectangle its label is drawn in. Each draw
 * method rebuilds the points from scratch and sets the label bounds; containsPoint hit-tests the
 * outline, paintBorder fills it and paintSelection writes the owning band's name into the bounds.
 * The ReportBorderHost methods forward to the owning ReportBandPainter.
 */
package com.f1j.ss.report;

import com.quavivan.paint.PointArray;
import com.quavivan.paint.Painter;
import com.quavivan.paint.CellFormat2;
import com.quavivan.paint.Rect;
import com.quavivan.util.TextBuffer;

public class ReportBorderRenderer extends PointArray implements ReportBorderHost {

   private ReportBandPainter owner;
   private Rect paintState = new Rect();
   private boolean pressed;
   
   ReportBorderRenderer( final ReportBandPainter oOwner ) {
      super();
      owner = oOwner;
   }

   boolean isActive() {
      return ( super.npoints > 0 );
   }

   void clearBorder() {
      super.npoints = 0;
      setBounds (0, 0, 0, 0);
   }
   
   void drawTop( final int x1, final int y1, final int w, final int h ) {
      final ReportPainter oRange = getOwnerRange();
      final int kRangeWidth = oRange.viewHeight;
      
      super.npoints = 0;
      // Example with x1 0, y1 10, w 40, h 20 and viewHeight 8: points (8,10), (40,10), (40,30),
      // (8,30), (0,20), a tab with its tip at the left middle.
      addPoint( x1 + kRangeWidth, y1 );
      addPoint( x1 + w, y1 );
      addPoint( x1 + w, y1 + h );
      addPoint( x1 + kRangeWidth, y1 + h );
      addPoint( x1, y1 + h/2 );
      // The label box takes its horizontal place from the painter's startY and labelWidth, not
      // from x1 and w.
      setBounds( oRange.startY, y1, oRange.labelWidth, h );
   }
   
   void drawBottom( final int x1, final int y1, final int w, final int h ) {
      super.npoints = 0;
      addPoint( x1, y1 );
      addPoint( x1 + w, y1 );
      addPoint( x1 + w, y1 + h );
      addPoint( x1     , y1 + h );
      setBounds( x1, y1, w, h );
   }

   void drawLeft( final int x1, final int y1, final int w, final int h ) {
      final ReportPainter oRange = getOwnerRange();
      final int kRangeWidth = oRange.viewHeight;
      
      int      iTip = kRangeWidth;
      // The cut ends at most iTip above the bottom and never above y1; with y1 10, h 20 and iTip
      // 8, midY is 22 and the last point is (8,22).
      final int midY = ( y1 + h - Math.min( iTip, h ) );
      
      super.npoints = 0;
      addPoint( x1 + iTip, y1 );
      addPoint( x1 + w   , y1 );
      addPoint( x1 + w   , y1 + h );
      addPoint( x1       , y1 + h );
      addPoint( x1 + iTip, midY );
      setBounds( oRange.startY, y1, oRange.labelWidth, h );
   }

   void drawRight( final int oX, final int oY, final int oWidth, final int oHeight ) {
      final ReportPainter oRange = getOwnerRange();
      int      kRangeWidth = oRange.viewHeight;
      final int iTip = kRangeWidth;
      // Example with oY 10, h 20 and iTip 8: the notch point is (8,18); min keeps it inside the
      // band when h is smaller than iTip.
      int      midY = Math.min( iTip, oHeight );

      super.npoints = 0;
      addPoint( oX         , oY );
      addPoint( oX + oWidth, oY );
      addPoint( oX + oWidth, oY + oHeight );
      addPoint( oX + iTip  , oY + oHeight );
      addPoint( oX + iTip  , oY + midY );
      setBounds( oRange.startY, oY, oRange.labelWidth, oHeight );
   }
   
   /**
    * True when the point lies inside the outline (even-odd rule); an empty border holds no point.
    */
   boolean containsPoint( final int x, final int y ) {
      boolean inside = false;
      // Casts a ray to the right and flips on each crossed edge; j starts at the last point so the
      // closing edge counts.
      for ( int i = 0, j = super.npoints - 1; i < super.npoints; j = i++ ) {
         if ( ( ypoints[i] > y ) != ( ypoints[j] > y ) &&
              x < ( xpoints[j] - xpoints[i] ) * ( y - ypoints[i] ) / ( ypoints[j] - ypoints[i] ) + xpoints[i] ) {
            inside = !inside;
         }
      }
      return inside;
   }

   void setBounds( final int oX, final int oY, final int oWidth, final int oHeight ) {
      paintState.set( oX, oY, oX + oWidth, oY + oHeight );
   }
   
   void paintBorder( final Painter p ) {      
      if ( isActive() ) {
         p.setLineColorIndex( 0x48 );
         p.setFillColorIndex( ( pressed == true ) ? 0x51 : 0x2 );
         p.paintPath( this );
      }
   }
   
   void paintSelection( final Painter p, final boolean isRangeItem ) {
      owner.applyFont( p );

      // The owner's font is applied even when nothing is drawn; the label is skipped when the box
      // is shorter than the font ascent.
      if ( isActive() && paintState.getHeight() >= p.getAscent() ) {
         final ReportPainter oRange = getOwnerRange();
         final TextBuffer oBuffer = oRange.getTextBuffer();
         final CellFormat2 oFormat = oRange.getRenderState();
         
         oBuffer.setString( owner.getName() );
         if (isRangeItem) {
            // A range item shows only the first character of the name.
            oBuffer.length = 1;
            oFormat.setLineStyle( 0x02 );
         } else {
            oFormat.setLineStyle( 0x01 );
         }
         oFormat.setHorizontalAlign( 0x01 );
         // Shifted left by the padding for drawing and moved back right after, so the stored
         // bounds stay as set.
         paintState.offset( -oRange.padding, 0 );
         p.drawText( oBuffer,  paintState, oFormat );
         paintState.offset( +oRange.padding, 0 );
      }
   }
   
   //---------------------------------------------------------------------------
   
   private final ReportPainter getOwnerRange() {
      return owner.painter;
   }
   
   

   @Override
   public ReportIndexMap getIndexMap() {
      return owner.getBandModel();
   }

   @Override
   public BandSpec getCellRef() {
      return owner.spec;
   }

   @Override
   public ReportRange getRange() {
      return owner.painter.getReportRange();
   }

   @Override
   public void setPressed( final boolean oPressed ) {
      // Writes the flag on the owner's headerArea, not necessarily this renderer, and fires a
      // change only when the value differs.
      if ( owner.headerArea.pressed != oPressed ) {
         owner.headerArea.pressed = oPressed;
         getOwnerRange().fireChanged();
      }
   }
   
}
