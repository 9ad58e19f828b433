package com.f1j.calc;

/**
 * A block of sheets in a book: the book's SheetRef and the first and last sheet index. -2 for
 * both means the book itself (names at book level); -1 marks a block that no longer exists.
 * Equal regions are kept once by the engine (CalcEngine.findRegionRef).
 */
public class RegionRef extends RangeBase {
   public SheetRef sheetRef;
   public short firstSheet;
   public short lastSheet;

   public RegionRef(SheetRef sheetRef, int firstSheet, int lastSheet) {
      this.sheetRef = sheetRef;
      // Sheet indexes are shorts; -1 and -2 fit.
      this.firstSheet = (short)firstSheet;
      this.lastSheet = (short)lastSheet;
   }

   public void setNewIndexToUsed() {
      super.setNewIndexToUsed();
      // Marking a region also marks the book's SheetRef, and a null sheetRef is skipped.
      if (this.sheetRef != null) {
         this.sheetRef.setNewIndexToUsed();
      }
   }
}
