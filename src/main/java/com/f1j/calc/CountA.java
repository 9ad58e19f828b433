package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;

/**
 * COUNTA: how many values are not empty, of any kind, errors included.
 */
class CountA extends Count {
   /**
    * Passes false where Count passes true; count, reset and store are inherited from Count.
    */
   public void invokeRange(CalcContext context, Operand[] operands, int base, int count) {
      context.evaluate(this, count, base, false);
   }

   void acceptCell(CalcContext context, Operand op) {
      // Anything that is not empty counts, errors and logicals included.
      if (!op.isEmpty()) {
         this.count++;
      }
   }

   void acceptValue(Group group, CellValue value) {
      if (!value.isEmpty()) {
         this.count++;
      }
   }
}
