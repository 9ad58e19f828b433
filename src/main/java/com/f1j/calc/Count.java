package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;

/**
 * COUNT: how many numbers; direct arguments that convert to numbers count too. Errors are not
 * counted and do not stop the count.
 */
class Count extends Aggregate {
   /**
    * The tally lives on the instance and carries over between uses until reset zeroes it.
    */
   int count;

   public void invokeRange(CalcContext context, Operand[] operands, int base, int count) {
      context.evaluate(this, count, base, true);
   }

   void reset() {
      this.count = 0;
   }

   void acceptCell(CalcContext context, Operand op) {
      // A direct argument counts if it is a number, a logical, or text that converts to a number.
      // Errors and other text are skipped without stopping the count.
      if (op.isNumber() || op.isLogical() || op.isText() && op.resolveNumber(context)) {
         this.count++;
      }
   }

   void acceptValue(Group group, CellValue value) {
      // A value taken from a range counts only if it is a number, so logicals and numeric text
      // there are not counted.
      if (value.isNumber()) {
         this.count++;
      }
   }

   void store(Operand op) {
      op.setNumber(this.count);
   }
}
