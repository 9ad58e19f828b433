package com.f1j.calc;

import com.quavivan.util.ArrayGrid;
import com.quavivan.util.CellValue;
import com.quavivan.util.Obj;

/**
 * A statistic over pairs: the numbers at the same place in two equally sized arguments. Pairs
 * where either value is not a number are left out; an error in either argument is the result,
 * and arguments of different sizes give #N/A.
 */
abstract class Accumulator extends Obj {
   /** Number of pairs accumulated. */
   int count;
   /** The slot that takes the result. */
   Operand result;
   /** Statistic kept by forms that report it in another way, see WrappedFunction. */
   double value;

   abstract void reset();

   abstract void accumulate(double first, double second);

   abstract void store(Operand operand);

   public void evaluate(CalcContext context, Operand[] operands, int base) {
      // The result slot is the first argument's own slot; it is only written once both arguments
      // have been read as arrays.
      this.result = operands[base];
      if (collect(context, operands[base], operands[base + 1])) {
         store(this.result);
      }
   }

   /** Accumulates the pairs of two arguments; false with an error in the result slot on failure. */
   boolean collect(CalcContext context, Operand first, Operand second) {
      // Subclasses clear their sums in reset, and count is cleared here so that they need not do
      // it.
      reset();
      this.count = 0;
      if (!first.toArray()) {
         this.result.setError(first.getShortNumber());
         return false;
      }
      if (!second.toArray()) {
         this.result.setError(second.getShortNumber());
         return false;
      }
      ArrayGrid a = first.array;
      ArrayGrid b = second.array;
      // Sizes are compared by cell count, not by shape. A 2x3 and a 1x6 argument pair up in
      // row-major order: element 4 is (1,1) in the first and (0,4) in the second.
      int size = a.getRows() * a.getCols();
      if (size != b.getRows() * b.getCols()) {
         this.result.setError((short)7);
         return false;
      }
      int aCols = a.getCols();
      int bCols = b.getCols();
      for (int i = 0; i < size; i++) {
         CellValue x = a.getCell(i / aCols, i % aCols);
         CellValue y = b.getCell(i / bCols, i % bCols);
         // An error ends the walk even after pairs were counted. At the same position the first
         // argument's error wins.
         if (x.isError()) {
            this.result.setError(x.getShortNumber());
            return false;
         }
         if (y.isError()) {
            this.result.setError(y.getShortNumber());
            return false;
         }
         if (x.isNumber() && y.isNumber()) {
            this.count++;
            accumulate(x.number, y.number);
         }
      }
      return true;
   }
}
