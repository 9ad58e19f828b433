package com.f1j.calc.pro;

/**
 * The "intersection" operator, not folded.
 */
class IntersectOp extends GenericOp {
   IntersectOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)15, position);
   }
}
