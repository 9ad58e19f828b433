package com.f1j.calc.pro;

/**
 * The "/" operator, not folded.
 */
class FlipOp extends GenericOp {
   FlipOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)6, position);
   }
}
