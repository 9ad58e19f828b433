package com.f1j.calc;

import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.ss.filter.ExtractState;
import com.quavivan.util.Group;

/**
 * A computed condition of an advanced filter: a formula written for the first row of the
 * database, whose relative references move down with the row tested. A row passes when the
 * formula gives a true (non-zero) value.
 */
class FormulaCriteriaCell extends CriteriaCell {
   private FormulaToken formula;
   /** The row the formula was written for, taken at the first row tested. */
   private int baseRow = -1;

   FormulaCriteriaCell(ExtractState state, Group group) {
      super(state, group);
   }

   void clear() {
      super.clear();
      this.formula = null;
      this.baseRow = -1;
   }

   void setFormula(CellPoint2 formula, short column) {
      this.column = column;
      this.always = formula == null;
      this.formula = (FormulaToken)formula;
   }

   boolean matches(int row, int colStart, SheetImpl sheet) {
      if (this.formula == null) {
         return super.matches(row, colStart, sheet);
      }
      // The first row tested becomes the base, so rows must be tested from the database's first
      // row; clear resets it.
      if (this.baseRow < 0) {
         this.baseRow = row;
      }
      // With base row 5 and row 8, relative row references move down by 3.
      FormulaToken moved = shifted(this.formula, row - this.baseRow);
      Operand result = (Operand)sheet.book.getFormulaEngine().evaluate(moved, sheet, row, colStart, false);
      // Text, errors and a missing result fail, as does zero.
      return result != null && (result.isNumber() || result.isLogical()) && result.number != 0.0;
   }

   /** A copy of the formula with its relative rows moved by delta. */
   static FormulaToken shifted(FormulaToken formula, int delta) {
      // A zero shift returns the stored formula itself, not a copy.
      if (delta == 0) {
         return formula;
      }
      RefToken head = null;
      RefToken tail = null;
      for (RefToken t = formula.firstToken; t != null; t = t.next) {
         // Tokens are copied so the stored formula keeps its rows; absolute rows are left as
         // written.
         RefToken c = t.shallowCopy();
         if (c instanceof CellRefToken && ((CellRefToken)c).rowRelative) {
            ((CellRefToken)c).row += delta;
         } else if (c instanceof RectBounds) {
            RectBounds r = (RectBounds)c;
            if (r.firstRowRelative) {
               r.firstRow += delta;
            }
            if (r.lastRowRelative) {
               r.lastRow += delta;
            }
         }
         if (tail == null) {
            head = c;
         } else {
            tail.next = c;
         }
         tail = c;
      }
      return new FormulaToken(head);
   }
}
