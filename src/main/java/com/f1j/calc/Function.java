package com.f1j.calc;

import com.quavivan.util.Obj;

/**
 * A statistic over the numbers of its arguments. CalcContext.evaluate(Function, count, base) calls
 * reset, then addValue for each number, then store with the result slot. Each function overrides
 * invokeRange (a variable number of arguments) or invokeAt (a fixed layout from base).
 */
abstract class Function extends Obj {
   abstract void reset();

   abstract void addValue(double value);

   abstract void store(Operand result);

   /**
    * By default all three entry points come down to invokeAt, which hands one argument at base to
    * the context.
    */
   public void invokeRange(CalcContext context, Operand[] operands, int base, int count) {
      invokeAt(context, operands, base);
   }

   public void evaluate(CalcContext context, Operand[] operands, int base, int count) {
      invokeRange(context, operands, base, count);
   }

   /**
    * A function that takes a fixed layout overrides this; the default treats the slot at base as
    * its only argument.
    */
   public void invokeAt(CalcContext context, Operand[] operands, int base) {
      context.evaluate(this, 1, base);
   }
}
