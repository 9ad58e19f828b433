package com.f1j.calc.pro;

/**
 * "*" with a number as its right operand.
 */
class MulConstOp extends ConstOp {
   MulConstOp(int position) {
      // Multiplies the earlier value by this number; 3 then 4 gives 12.
      super((short)5, position);
   }
}
