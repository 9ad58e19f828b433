package com.f1j.calc;

/**
 * STDEVPA: as StDevP, but text and logicals in cells and arrays count too (text as 0, TRUE as 1).
 */
class StdevPA extends StDevP {
   public void invokeRange(CalcContext context, Operand[] operands, int base, int count) {
      // Passing false, where Sum passes true, makes text and logicals in ranges count.
      context.evaluate(this, count, base, false);
   }
}
