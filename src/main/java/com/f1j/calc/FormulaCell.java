package com.f1j.calc;

import com.f1j.spreadsheet.CellFormatState;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.SheetImpl;

/**
 * A cell holding a formula; its value (the CellValue part) is the formula's last result.
 * generation tells in which recalculation the value was computed (BookRecalc).
 */
public class FormulaCell extends CellRecord {
   public FormulaToken formula;
   int row;
   int col;
   /**
    * Stays -1 until setGeneration is called.
    */
   int generation = -1;
   /** Set while the formula runs, to find circular references. */
   boolean calculating;

   public FormulaCell(SheetImpl sheet, CellFormatState format, int row, int col) {
      super(sheet, format);
      this.row = row;
      this.col = col;
   }

   public void setPosition(int row, int col) {
      this.row = row;
      this.col = col;
   }

   public void setGeneration(int generation) {
      this.generation = generation;
   }

   public boolean isFormula() {
      return true;
   }

   public CellPoint2 getFormula() {
      return this.formula;
   }

   /** Takes the formula too (a copy for the target of a book copy) and the position. */
   public void copyFrom(CellRecord source, com.quavivan.util.CopyInfo info) {
      super.copyFrom(source, info);
      if (source instanceof FormulaCell) {
         FormulaCell from = (FormulaCell) source;
         // The formula is copied only for a book copy; any other copy shares the source's formula
         // object.
         this.formula = from.formula != null && info instanceof com.f1j.spreadsheet.BookCopyOptions
               ? from.formula.copy((com.f1j.spreadsheet.BookCopyOptions) info) : from.formula;
         // The position comes from the source too, so a copy placed elsewhere needs setPosition.
         this.row = from.row;
         this.col = from.col;
      }
   }

   /** A copy stays a formula cell (CellRecord's copy keeps only the value). */
   public com.quavivan.util.Copyable clone(com.quavivan.util.CopyInfo info) {
      // Sheet and format start null here; copyFrom then takes the source's state.
      FormulaCell copy = new FormulaCell(null, null, this.row, this.col);
      copy.copyFrom(this, info);
      return copy;
   }
}
