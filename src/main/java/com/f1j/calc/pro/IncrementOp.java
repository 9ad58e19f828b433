package com.f1j.calc.pro;

/**
 * The ">=" operator, not folded.
 */
class IncrementOp extends GenericOp {
   IncrementOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)12, position);
   }
}
