package com.f1j.calc.pro;

/**
 * The "^" operator, not folded.
 */
class AxisOp extends GenericOp {
   AxisOp(int position) {
      // GenericOp gets 7 for "^".
      super((short)7, position);
   }
}
