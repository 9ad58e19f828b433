package com.f1j.calc.pro;

/**
 * The "unary +" operator, not folded.
 */
class UnaryPlusOp extends GenericOp {
   UnaryPlusOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)18, position);
   }
}
