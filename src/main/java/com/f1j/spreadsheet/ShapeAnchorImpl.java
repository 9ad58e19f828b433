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
      copy(anchor, null);
      this.freeFloating = anchor.freeFloating;
      this.movable = anchor.movable;
   }

   /**
    * An anchor on the cells of range of sheet, with no offsets; a range whose last row or column
    * lies before its first anchors at its first cell only.
    */
   public ShapeAnchorImpl(CellRange range, SheetImpl sheet) {
      this.sheet = sheet;
      setRow1(range.getRow1());
      setCol1(range.getCol1());
      setRow2(Math.max(range.getRow1(), range.getRow2()));
      setCol2(Math.max(range.getCol1(), range.getCol2()));
   }

   // Column offsets are kept in 1/1024ths of a column, row offsets in 1/256ths of a row.
   public double getLeft() {
      return (double)getCol1() + (double)super.col1Offset / 1024.0;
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
      return (double)getCol2() + (double)this.col2Offset / 1024.0;
   }

   /**
    * Example: top row 10 with topOffset 64 gives 10.25.
    */
   public double getTop() {
      return (double)getRow1() + (double)super.row1Offset / 256.0;
   }

   public double getBottom() {
      return (double)getRow2() + (double)this.row2Offset / 256.0;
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
         this.setCol1((int)left);
         // Example: left 2.75 sets column 2 and offset 768 (0.75 times 1024).
         super.col1Offset = (short)((int)((left - (double)this.getCol1()) * 1024.0));
         this.setCol2((int)right);
         this.col2Offset = (short)((int)((right - (double)this.getCol2()) * 1024.0));
         this.setRow1((int)top);
         // Example: top 5.5 sets row 5 and offset 128 (0.5 times 256).
         super.row1Offset = (short)((int)((top - (double)this.getRow1()) * 256.0));
         this.setRow2((int)bottom);
         this.row2Offset = (short)((int)((bottom - (double)this.getRow2()) * 256.0));
      }
   }
}
