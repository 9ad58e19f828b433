package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;

/**
 * AND: true when every logical value is true. Numbers count as logicals (not 0 is true); text in
 * cells is left out, text given directly must read TRUE or FALSE. With no logical value at all
 * the result is #VALUE!; the first error is the result.
 */
class And extends Aggregate {
   int count;
   int trueCount;
   short errorCode;

   public void invokeRange(CalcContext context, Operand[] operands, int base, int count) {
      context.evaluate(this, count, base, false);
   }

   void reset() {
      this.count = 0;
      this.trueCount = 0;
      this.errorCode = 0;
   }

   void acceptCell(CalcContext context, Operand op) {
      if (op.isEmpty()) {
         return;
      }
      // A failed conversion is not counted. Only the first error is kept, and store reports it.
      if (!op.resolveBoolean(context, false)) {
         if (this.errorCode == 0) {
            this.errorCode = op.getShortNumber();
         }
         return;
      }
      count(op.number != 0.0);
   }

   void acceptValue(Group group, CellValue value) {
      // A logical holds its truth in number, so both kinds are tested against 0. Text falls
      // through and is left out.
      if (value.isNumber() || value.isLogical()) {
         count(value.number != 0.0);
      } else if (value.isError() && this.errorCode == 0) {
         this.errorCode = value.getShortNumber();
      }
   }

   private void count(boolean value) {
      this.count++;
      if (value) {
         this.trueCount++;
      }
   }

   boolean result() {
      // With nothing counted this would be true, so store checks count first.
      return this.trueCount == this.count;
   }

   void store(Operand op) {
      // An error wins over the count. No logical value at all gives #VALUE!.
      if (this.errorCode != 0) {
         op.setError(this.errorCode);
      } else if (this.count == 0) {
         op.setError((short)3);
      } else {
         op.setBoolean(result());
      }
   }
}
