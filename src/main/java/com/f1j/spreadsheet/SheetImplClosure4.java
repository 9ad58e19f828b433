/*
 * Records a cell block on a SheetImpl, given by row, col, height and width, and tags it with a
 * numeric kind set by whichever static factory built it. Some kinds also hold a second origin,
 * otherRow and otherCol on otherSheet, plus a link type or two flags. The constructor is private
 * and there are no setters, so every field is fixed once a factory returns. Callers read the kind
 * through isExpand, isCollapse and isFlagged, and test blocks against a CellRange with intersects
 * and isInside.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.Obj;

public final class SheetImplClosure4 extends Obj {
     
     /**
      * Kind code: createLinked gives 0 or 1, createFlagged gives 1, createWithType gives 2, and
      * createRange, createRowSpan and createColSpan give 4, 5 and 6.
      */
     private short type;
     private short linkType;
     /**
      * Only createFlagged can set these to true.
      */
     private boolean first, second;
     private SheetImpl sheet, otherSheet;
     /**
      * intersects adds height - row and width - col to the other origin, so height and width share
      * the coordinate space of row and col.
      */
     private int row, col, height, width, otherRow, otherCol;

     public short getType() {
          return type;
     }
     
     public boolean isFirst() {
          return first;
     }
     
     public boolean isSecond() {
          return second;
     }
     
     public SheetImpl getSheet() {
          return sheet;
     }
     
     public int getRow() {
          return row;
     }
     
     public int getCol() {
          return col;
     }
     
     public int getHeight() {
          return height;
     }
     
     public int getWidth() {
          return width;
     }
     
     public int getOtherRow() {
          return otherRow;
     }
     
     public int getOtherCol() {
          return otherCol;
     }
     
     public static SheetImplClosure4 createWithType(short litype, SheetImpl sheet,
               int row, int col, int height, int width) {
          SheetImplClosure4 o = new SheetImplClosure4((short) 2, sheet, row, col, height, width);
          o.linkType = litype;
          return o;
     }
     
     public static SheetImplClosure4 createLinked(short litype, SheetImpl sheet,
               int row, int col, int height, int width, SheetImpl otherSheet,
               int otherRow, int otherCol, boolean expand) {
          // The expand flag chooses 1 or 0, and isExpand and isCollapse read that code back.
          SheetImplClosure4 o = new SheetImplClosure4(expand ? (short) 1 : (short) 0, sheet,
                    row, col, height, width);
          o.linkType = litype;
          o.otherSheet = otherSheet;
          o.otherRow = otherRow;
          o.otherCol = otherCol;
          // Clearing both flags keeps isFlagged false for linked instances.
          o.second = o.first = false;
          return o;
     }

     public static SheetImplClosure4 createFlagged(SheetImpl sheet,
               int row, int col, int height, int width, SheetImpl otherSheet,
               int otherRow, int otherCol, boolean otherIsFirst, boolean canHaveBorders) {
          // This is the same code 1 that an expanding link gets, so isExpand is true here too;
          // only the flags set below tell the two apart.
          SheetImplClosure4 o = new SheetImplClosure4((short) 1, sheet, row, col, height, width);
          o.otherSheet = otherSheet;
          o.otherRow = otherRow;
          o.otherCol = otherCol;
          o.first = otherIsFirst;
          o.second = canHaveBorders;
          return o;
     }

     public static SheetImplClosure4 createRange(SheetImpl sheet,
               int row, int col, int height, int width) {
          return new SheetImplClosure4((short) 4, sheet, row, col, height, width);
     }

     public static SheetImplClosure4 createRowSpan(SheetImpl sheet,
               int row, int col, int height, int width) {
          return new SheetImplClosure4((short) 5, sheet, row, col, height, width);
     }
     
     public static SheetImplClosure4 createColSpan(SheetImpl sheet,
               int row, int col, int height, int width) {
          return new SheetImplClosure4((short) 6, sheet, row, col, height, width);
     }
     
     private SheetImplClosure4(short type, SheetImpl sheet, int row, int col,
               int height, int width) {
          this.type = type;
          this.sheet = sheet;
          this.row = row;
          this.col = col;
          this.height = height;
          this.width = width;
     }

     public String toString() {
          return super.toString();
     }

     public boolean isExpand() {
          return getType() == 1;
     }
     
     public boolean isCollapse() {
          return getType() == 0;
     }

     // Checks the other range, shifted by this range's extent.
     public boolean intersects(CellRange p) {
		  // With row 2, col 1, height 5, width 3, otherRow 10 and otherCol 4, this calls
		  // p.intersects(10, 4, 13, 6), which moves the block to the other origin and keeps its
		  // extent.
		  return p.intersects(getOtherRow(), getOtherCol(), (getOtherRow() + getHeight() - getRow()), (getOtherCol() + getWidth() - getCol())); 
     }
     public boolean isInside(CellRange p) {
		  // Passes the block's own four fields straight through, in the slots where intersects
		  // passes its shifted end values.
		  return p.intersects(getRow(), getCol(), getHeight(), getWidth());
     }
     
     public boolean isFlagged() {
          return isFirst() || isSecond();
     }
}
