package com.f1j.calc.pro;

/**
 * "/" with a number as its right operand.
 */
class DivConstOp extends ConstOp {
   DivConstOp(int position) {
      // Divides the earlier value by this number; 10 then 4 gives 2.5.
      super((short)6, position);
   }
}
