package com.f1j.spreadsheet;

/**
 * Stores the placement style as two flags: movable alone means move, movable plus freeFloating
 * means free floating, neither means move and size.
 */
public class ShapeAnchorImpl extends CellAnchor implements ShapeAnchor {
   public boolean freeFloating;
   public boolean movable;

   public ShapeAnchorImpl() {
   }

   /**
    * Copies the cell position from the record first, then the two placement flags, which the copy
    * does not set.
    */
   public ShapeAnchorImpl(CellAnchorRecord anchor, SheetImpl sheet) {
      sheet.copyAnchor((CellAnchor)anchor, (CellAnchor)this);
      this.freeFloating = anchor.freeFloating;
      this.movable = anchor.movable;
   }

   // Column offsets are kept in 1/1024ths of a column, row offsets in 1/256ths of a row.
   public double getLeft() {
      return (double)getLeftColumn() + (double)super.leftOffset / 1024.0;
   }

   /**
    * A shape that is free floating but not movable still reports move and size, because movable is
    * tested first.
    */
   public PlacementStyle getPlacementStyle() {
      return this.movable?(this.freeFloating?ShapeAnchor.eFreeFloating:ShapeAnchor.eMove):ShapeAnchor.eMoveAndSize;
   }

   /**
    * Example: right column 3 with rightOffset 512 gives 3.5.
    */
   public double getRight() {
      return (double)getRightColumn() + (double)this.rightOffset / 1024.0;
   }

   /**
    * Example: top row 10 with topOffset 64 gives 10.25.
    */
   public double getTop() {
      return (double)getTopRow() + (double)super.topOffset / 256.0;
   }

   public double getBottom() {
      return (double)getBottomRow() + (double)this.bottomOffset / 256.0;
   }

   /**
    * A null or unknown style leaves both flags unchanged.
    */
   public void setPlacementStyle(PlacementStyle placementStyle) {
      if(placementStyle == ShapeAnchor.eMoveAndSize) {
         this.movable = false;
         this.freeFloating = false;
      } else if(placementStyle == ShapeAnchor.eMove) {
         this.movable = true;
         this.freeFloating = false;
      } else if(placementStyle == ShapeAnchor.eFreeFloating) {
         this.freeFloating = true;
         this.movable = true;
      }

   }

   /**
    * Integer parts pick the column or row; fractions become offsets, truncated toward zero.
    */
   public void setPosition(double left, double top, double right, double bottom) throws com.quavivan.util.InvalidArgumentException {
      // Any failure while validating the coordinates is reported as an invalid argument.
      try {
         RangeReferenceFormatter.checkArea((int)top, (int)left, (int)bottom, (int)right);
      } catch (Exception e) {
         throw new com.quavivan.util.InvalidArgumentException();
      }

      // Reversed corners are rejected only after the range check, so both faults raise the same
      // exception.
      if(left > right || top > bottom) {
         throw new com.quavivan.util.InvalidArgumentException();
      } else {
         this.setLeftColumn((int)left);
         // Example: left 2.75 sets column 2 and offset 768 (0.75 times 1024).
         super.leftOffset = (short)((int)((left - (double)this.getLeftColumn()) * 1024.0));
         this.setRightColumn((int)right);
         this.rightOffset = (short)((int)((right - (double)this.getRightColumn()) * 1024.0));
         this.setTopRow((int)top);
         // Example: top 5.5 sets row 5 and offset 128 (0.5 times 256).
         super.topOffset = (short)((int)((top - (double)this.getTopRow()) * 256.0));
         this.setBottomRow((int)bottom);
         this.bottomOffset = (short)((int)((bottom - (double)this.getBottomRow()) * 256.0));
      }
   }
}
