package com.f1j.calc.pro;

/**
 * The "range" operator, not folded.
 */
class RangeOp extends GenericOp {
   RangeOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)17, position);
   }
}
