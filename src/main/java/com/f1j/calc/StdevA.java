package com.f1j.calc;

/**
 * STDEVA: as StDev, but text and logicals in cells and arrays count too (text as 0, TRUE as 1).
 */
class StdevA extends StDev {
   public void invokeRange(CalcContext context, Operand[] operands, int base, int count) {
      // Passing false, where Sum passes true, makes text and logicals in ranges count.
      context.evaluate(this, count, base, false);
   }
}
