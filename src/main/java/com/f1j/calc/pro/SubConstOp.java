package com.f1j.calc.pro;

/**
 * "-" with a number as its right operand.
 */
class SubConstOp extends ConstOp {
   SubConstOp(int position) {
      // Subtracts this number from the earlier value; 10 then 4 gives 6.
      super((short)4, position);
   }
}
