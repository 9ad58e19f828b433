package com.f1j.calc;

import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;

/**
 * The present value of a series of cash flows at a rate, the first at period 0, for IRR's search.
 */
class RateSolver extends Base {
   double lastResult;

   /**
    * Discounts the numbers of the operand at base at the rate into lastResult; false when the
    * operand holds an error or no number, or the rate makes the sum undefined.
    */
   boolean evaluateAt(CalcContext context, double rate, int base) {
      Operand values = context.stack[base];
      // The k-th number counted is divided by factor to the power k, so a rate of -1 would divide
      // by zero.
      double factor = 1.0 + rate;
      if (factor == 0.0) {
         return false;
      }
      double sum = 0.0;
      double discount = 1.0;
      int count = 0;
      if (values.isCellRef()) {
         for (int r = values.getRow1(); r <= values.getRow2(); r++) {
            for (int c = values.getCol1(); c <= values.getCol2(); c++) {
               CellValue value = context.cellValue(values.sheet, r, c);
               // Blank and text cells are skipped and do not use up a period; the first error ends
               // the whole sum.
               if (value != null && value.isNumber()) {
                  // With rate 0.1 and flows 100 and 110, this gives 100 + 110 / 1.1 = 200.
                  sum += value.number / discount;
                  discount *= factor;
                  count++;
               } else if (value != null && value.isError()) {
                  return false;
               }
            }
         }
      } else if (values.isArray() && values.array != null) {
         ArrayGrid grid = values.array;
         for (int r = 0; r < grid.getRows(); r++) {
            for (int c = 0; c < grid.getCols(); c++) {
               CellValue value = grid.getCell(r, c);
               // Array entries are read without a null check, unlike cells of a reference.
               if (value.isNumber()) {
                  sum += value.number / discount;
                  discount *= factor;
                  count++;
               } else if (value.isError()) {
                  return false;
               }
            }
         }
      } else {
         return false;
      }
      // On failure lastResult keeps its earlier value, so read it only after a true result.
      if (count == 0 || Double.isNaN(sum) || Double.isInfinite(sum)) {
         return false;
      }
      this.lastResult = sum;
      return true;
   }
}
