/*
 * Sums numbers: reset clears the state, acceptCell and acceptValue feed each item through add, and
 * store writes either the sum or the first error code met.
 */
package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;

/**
 * SUM: numbers in cells and arrays; direct arguments may also be logicals or numeric text. The
 * first error met is the result.
 */
class Sum extends Aggregate {
   double sum;
   short errorCode;

   public void invokeRange(CalcContext context, Operand[] operands, int base, int count) {
      context.evaluate(this, count, base, true);
   }

   void reset() {
      this.sum = 0.0;
      this.errorCode = 0;
   }

   /**
    * Empty cells are skipped, and an unresolved cell records its code only when no error is held,
    * so the earliest error wins.
    */
   void acceptCell(CalcContext context, Operand op) {
      if (op.isEmpty()) {
         return;
      }
      if (!op.resolveNumber(context)) {
         if (this.errorCode == 0) {
            this.errorCode = op.getShortNumber();
         }
         return;
      }
      add(op.number);
   }

   /**
    * Numbers and logicals both add their number, with TRUE as 1, and text is ignored.
    */
   void acceptValue(Group group, CellValue value) {
      if (value.isNumber()) {
         add(value.number);
      } else if (value.isLogical()) {
         add(value.number);
      } else if (value.isError() && this.errorCode == 0) {
         this.errorCode = value.getShortNumber();
      }
   }

   /**
    * SumSquares overrides this hook to add squares instead.
    */
   void add(double value) {
      this.sum += value;
   }

   /**
    * A recorded error replaces the sum.
    */
   void store(Operand op) {
      if (this.errorCode != 0) {
         op.setError(this.errorCode);
      } else {
         op.setNumber(this.sum);
      }
   }
}
