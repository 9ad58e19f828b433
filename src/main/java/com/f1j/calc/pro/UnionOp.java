package com.f1j.calc.pro;

/**
 * The "union" operator, not folded.
 */
class UnionOp extends GenericOp {
   UnionOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)16, position);
   }
}
