package com.f1j.calc;

/**
 * VARA: as Var, but text and logicals in cells and arrays count too (text as 0, TRUE as 1).
 */
class VarA extends Var {
   public void invokeRange(CalcContext context, Operand[] operands, int base, int count) {
      context.evaluate(this, count, base, false);
   }
}
