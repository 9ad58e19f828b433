package com.f1j.calc;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.BookUsage;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.RangeSelection;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.ArrayGrid;

/**
 * Recalculation of a group of books that refer to each other. Each recalculation has a new
 * generation number; a formula cell is computed at most once per generation, and a formula that
 * reads another formula cell computes that cell first (natural order). A cell met again while it
 * is computing is part of a circular reference and keeps its last value.
 */
public class BookRecalc extends BookUsage {
   /** Recalc order state; 0 when it must be rebuilt. */
   public int order;
   int generation;
   /** Generations are counted over all recalc groups, so a cell another group computed last is not taken as up to date. */
   private static final java.util.concurrent.atomic.AtomicInteger generations = new java.util.concurrent.atomic.AtomicInteger();

   public BookRecalc(BookImpl book) {
      super(book);
   }

   public void addBook(BookImpl book) {
      if (contains(book)) {
         return;
      }
      // Grows by one slot. Entries may be null, and every loop over books skips them.
      BookImpl[] grown = new BookImpl[this.books.length + 1];
      System.arraycopy(this.books, 0, grown, 0, this.books.length);
      grown[this.books.length] = book;
      this.books = grown;
   }

   /**
    * Recalculates every formula cell of the books. With iteration on (a book's iterationEnabled),
    * it makes up to iterationMax passes while a value still changes by more than
    * iterationMaxChange, so circular references converge. The books then need no recalc, and
    * their views paint the new values.
    */
   public void recalc(boolean interruptible, boolean recalcAll) {
      BookImpl iterating = null;
      // The first book with iteration on sets the pass count and threshold for the whole group.
      for (int b = 0; b < this.books.length; b++) {
         if (this.books[b] != null && this.books[b].iterationEnabled) {
            iterating = this.books[b];
            break;
         }
      }
      // Without iteration there is exactly one pass. --passes then reaches 0 and stops the &&
      // before iterating is read while it is null.
      int passes = iterating == null ? 1 : iterating.iterationMax;
      do {
         // Cleared per pass so that the threshold test sees only the last pass.
         this.maxChange = 0.0;
         recalcPass();
      } while (--passes > 0 && this.maxChange > iterating.iterationMaxChange);
      // 1 marks the order as built; 0 asks for a rebuild.
      this.order = 1;
      this.needsRecalc = false;
      for (int b = 0; b < this.books.length; b++) {
         if (this.books[b] != null) {
            this.books[b].recalcPending = false;
            this.books[b].refreshViews();
         }
      }
   }

   /** Largest change of a number in the last pass. */
   double maxChange;

   private void recalcPass() {
      // A new generation per pass makes every cell compute again. Natural order comes from
      // calculate recursing through cellValue, not from this row-major walk.
      this.generation = generations.incrementAndGet();
      for (int b = 0; b < this.books.length; b++) {
         BookImpl book = this.books[b];
         if (book == null || book.closed) {
            continue;
         }
         for (int s = 0; s < book.getSheetCount(); s++) {
            SheetImpl sheet = book.sheets[s];
            int lastRow = sheet.getLastRow();
            for (int row = 0; row <= lastRow; row++) {
               int lastCol = sheet.getLastColForRow(row);
               for (int col = 0; col <= lastCol; col++) {
                  CellRecord cell = sheet.getCell(row, col);
                  if (cell instanceof FormulaCell) {
                     calculate((FormulaCell)cell);
                  }
               }
            }
         }
      }
   }

   /** After a change at the position: with automatic recalc every formula that may depend on it, else the formula cell there. */
   public void recalc(SheetImpl sheet, int row, int col) {
      // Automatic recalc recomputes every formula, not only those that depend on the position.
      if (sheet.book.isAutoRecalc()) {
         recalc(false, false);
         return;
      }
      CellRecord cell = sheet.getCell(row, col);
      if (cell instanceof FormulaCell) {
         ((FormulaCell)cell).generation = this.generation - 1;
         calculate((FormulaCell)cell);
      }
   }

   /** Brings the cell's value up to this generation. */
   void calculate(FormulaCell cell) {
      // A calculating cell reached again is circular; returning keeps its last value instead of
      // recursing.
      if (cell.generation == this.generation || cell.calculating || cell.formula == null) {
         return;
      }
      cell.calculating = true;
      // NaN marks that the cell held no number before.
      double before = cell.isNumber() ? cell.number : Double.NaN;
      try {
         // A cell of an array formula is evaluated as an array, at the block's first cell where the
         // formula was entered, and shows its element of it.
         com.f1j.spreadsheet.RangeRef block = cell.sheet.getArrayFormulaRange(cell.row, cell.col);
         Operand result = block == null ? run(cell.formula, cell.sheet, cell.row, cell.col, false, false, cell)
               : run(cell.formula, cell.sheet, block.getRow1(), block.getCol1(), true, false, cell);
         if (result.isArray() && result.values() != null) {
            ArrayGrid grid = result.values();
            // Example: for a block starting at row 4, column 2, the cell at row 6, column 3 shows
            // element (2,1).
            int r = block == null ? 0 : cell.row - block.getRow1();
            int c = block == null ? 0 : cell.col - block.getCol1();
            // A single row or column repeats over the block; cells past the array are #N/A.
            r = grid.getRows() == 1 ? 0 : r;
            c = grid.getCols() == 1 ? 0 : c;
            if (r < grid.getRows() && c < grid.getCols()) {
               cell.copyFrom(grid.getCell(r, c));
            } else {
               cell.setError((short)7);
            }
         } else if (result.isCellRef() || result.isArray()) {
            // A reference left unresolved, or an array with no values, leaves the cell empty.
            cell.setEmpty();
         } else {
            cell.copyFrom(result);
         }
      } finally {
         // Cleared in finally, so a throwing formula is not taken as circular from then on. The
         // generation is set anyway, so it is not retried this pass.
         cell.calculating = false;
         cell.generation = this.generation;
         // Number to number counts its difference (1.0 to 1.5 adds 0.5). Gaining or losing a
         // number counts as infinite, so iteration goes on; no number before or after counts 0.
         if (cell.isNumber() && !Double.isNaN(before)) {
            this.maxChange = Math.max(this.maxChange, Math.abs(cell.number - before));
         } else if (cell.isNumber() != !Double.isNaN(before)) {
            this.maxChange = Double.POSITIVE_INFINITY;
         }
      }
   }

   /** Evaluates a formula at a cell of a sheet; with byReference a reference result stays one. */
   public RangeSelection evaluate(CellPoint2 formula, SheetImpl sheet, int row, int col, boolean asArray, boolean byReference) {
      return run((FormulaToken)formula, sheet, row, col, asArray, byReference, null);
   }

   /** Evaluates formula at row, col of sheet; cell is the formula cell being calculated, null for other formulas. */
   Operand run(FormulaToken formula, SheetImpl sheet, int row, int col, boolean asArray, boolean byReference, FormulaCell cell) {
      CalcEngine engine = (CalcEngine)sheet.book.getFormulaEngine();
      // A borrowed evaluator is pooled and is given back in finally, interrupt included.
      CalcContext context = engine.borrowEvaluator(this);
      Operand result = new Operand();
      try {
         context.sheet = sheet;
         context.book = sheet.book;
         context.row = row;
         context.col = col;
         context.currentCell = cell;
         context.arrayFormula = asArray;
         // a sheet with Lotus evaluation converts as 1-2-3 does (MOD, VALUE, DATEVALUE, criteria)
         context.environment.autoConvert = sheet.isLotusEvaluation();
         for (context.currentToken = formula.firstToken; context.currentToken != null; context.currentToken.evaluate(context)) {}
         Operand top = context.current;
         // A reference becomes its value unless byReference is set. For an array formula a single
         // reference becomes an array; a range list stays as it is.
         if ((top.isCellRef() || top.isRangeList()) && !byReference && !asArray) {
            top.evaluate(context);
         } else if (top.isCellRef() && asArray && !byReference) {
            top.toArray();
         }
         top.checkNumber();
         // Copied out because the slot belongs to the pooled stack, which is reused once the
         // evaluator is returned.
         result.assignFrom(top);
      } catch (InterruptedException e) {
         // The interrupt flag is set again for the caller, and the result becomes #VALUE!.
         Thread.currentThread().interrupt();
         result.setError((short)3);
      } finally {
         engine.returnEvaluator(context);
      }
      return result;
   }
}
