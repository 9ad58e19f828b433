package com.f1j.calc;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.ConsolidationRange;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.IndexObj;

/**
 * A source range of a consolidation: a formula giving the range on a sheet, and whether its top
 * row and left column hold labels. The engine keeps equal ones once and moves their formulas
 * when cells move (fixup).
 */
public class ConsolidationOp extends IndexObj implements ConsolidationRange {
   final CalcEngine engine;
   final SheetImpl sheet;
   FormulaToken formula;
   final boolean useTopRow;
   final boolean useLeftColumn;

   /**
    * Only a FormulaToken is accepted; any other CellPoint2 fails the cast with ClassCastException.
    */
   public ConsolidationOp(CalcEngine engine, SheetImpl sheet, CellPoint2 formula, boolean useTopRow, boolean useLeftColumn) {
      this.engine = engine;
      this.sheet = sheet;
      this.formula = (FormulaToken)formula;
      this.useTopRow = useTopRow;
      this.useLeftColumn = useLeftColumn;
   }

   /** Moves the references of the formula as the engine's current fixup says. */
   public void fixup(CalcEngine engine, BookImpl book, int sheet1, int row1, int col1, int sheet2, int row2, int col2, BookImpl destBook, int destSheet1, int destRow1, int destCol1, int destSheet2, int destRow2, int destCol2, int flags) {
      // Only the engine's current fixup moves the formula, which is relocated against this op's
      // own sheet. The bounds given as arguments are not read here.
      this.formula = engine.relocateFormula(this.sheet, this.formula);
   }

   /** Takes the stored copy of the formula again after the engine's tables were rebuilt. */
   public void refresh(CalcEngine engine) {
      // Like fixup, this replaces the formula object, so hashCode can change afterwards.
      this.formula = engine.relocateToStore(this.formula);
   }

   public CellPoint2 getFormula() {
      return this.formula;
   }

   public boolean isTopRowUsed() {
      return this.useTopRow;
   }

   public boolean isLeftColumnUsed() {
      return this.useLeftColumn;
   }

   /**
    * The formula's hash is shifted two bits and the two flags fill the low bits. With a null
    * formula and both flags set, the hash is 3. The sheet is left out, which keeps the hash
    * consistent with equals.
    */
   public int hashCode() {
      return (this.formula != null ? this.formula.hashCode() : 0) * 4 + (this.useTopRow ? 2 : 0) + (this.useLeftColumn ? 1 : 0);
   }

   public boolean equals(Object other) {
      if (!(other instanceof ConsolidationOp)) {
         return false;
      }
      ConsolidationOp op = (ConsolidationOp)other;
      // Sheets must be the same object, not just equal. Two null formulas count as equal.
      return op.sheet == this.sheet && op.useTopRow == this.useTopRow && op.useLeftColumn == this.useLeftColumn && (op.formula == this.formula || op.formula != null && op.formula.equals(this.formula));
   }
}
