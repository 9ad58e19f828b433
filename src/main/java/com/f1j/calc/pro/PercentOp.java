package com.f1j.calc.pro;

/**
 * The "*" operator, not folded.
 */
class PercentOp extends GenericOp {
   PercentOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)5, position);
   }
}
