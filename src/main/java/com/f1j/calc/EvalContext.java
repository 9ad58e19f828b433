/*
 * Holds the book, sheet, owning token and cell position a formula is evaluated or written at, and
 * caches three cells looked up at that position. bind points it at a new position and clears that
 * cache. Each get*Cell method loads its cell at most once per bind and asks the formula engine to
 * check everything after the lookup.
 */
package com.f1j.calc;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellEntry;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.IndexObj;

class EvalContext extends Base {
   SheetImpl sheet;
   BookImpl book;
   /**
    * Its token and firstToken are copied into target and firstToken by bind.
    */
   FormulaToken owner;
   RefToken target;
   int row;
   int col;
   CellEntry firstCell;
   boolean firstLoaded;
   CellEntry secondCell;
   boolean secondLoaded;
   CellEntry thirdCell;
   boolean thirdLoaded;
   /** The evaluation stack and its top slot; see CalcContext. */
   public Operand[] stack;
   public Operand current;
   /** First token of the formula being evaluated or written. */
   RefToken firstToken;

   /**
    * owner may be null; then target and firstToken are null too.
    */
   void bind(BookImpl book, SheetImpl sheet, FormulaToken owner, int row, int col) {
      this.book = book;
      this.sheet = sheet;
      this.owner = owner;
      this.target = owner != null?owner.token:null;
      this.firstToken = owner != null?owner.firstToken:null;
      this.row = row;
      this.col = col;
      this.firstCell = this.secondCell = this.thirdCell = null;
      this.secondLoaded = this.thirdLoaded = this.firstLoaded = false;
   }

   final int getRow() {
      return this.row;
   }

   final int getCol() {
      return this.col;
   }

   final CellEntry getFirstCell() {
      // With no sheet nothing is cached and the flag stays false, so the lookup is tried again on
      // the next call.
      if(!this.firstLoaded && this.sheet != null) {
         this.firstCell = this.sheet.getFirstCellAt(this.row, this.col);
         this.sheet.book.getFormulaEngine().checkEverything();
         this.firstLoaded = true;
      }

      return this.firstCell;
   }

   /**
    * Returns -1 when there is no first cell, otherwise that cell's new index; the second and third
    * variants work the same way.
    */
   final int getFirstIndex() {
      IndexObj entry = this.getFirstCell();
      return entry == null?-1:entry.getNewIndex();
   }

   final CellEntry getSecondCell() {
      if(!this.secondLoaded && this.sheet != null) {
         this.secondCell = this.sheet.getSecondCellAt(this.row, this.col);
         this.sheet.book.getFormulaEngine().checkEverything();
         this.secondLoaded = true;
      }

      return this.secondCell;
   }

   final int getSecondIndex() {
      IndexObj entry = this.getSecondCell();
      return entry == null?-1:entry.getNewIndex();
   }

   final CellEntry getThirdCell() {
      if(!this.thirdLoaded && this.sheet != null) {
         this.thirdCell = this.sheet.getThirdCellAt(this.row, this.col);
         this.sheet.book.getFormulaEngine().checkEverything();
         this.thirdLoaded = true;
      }

      return this.thirdCell;
   }

   final int getThirdIndex() {
      IndexObj entry = this.getThirdCell();
      return entry == null?-1:entry.getNewIndex();
   }
}
