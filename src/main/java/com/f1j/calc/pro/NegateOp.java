package com.f1j.calc.pro;

/**
 * The "unary -" operator, not folded.
 */
class NegateOp extends GenericOp {
   NegateOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)19, position);
   }
}
