package com.f1j.calc.pro;

/**
 * The "=" operator, not folded.
 */
class GroupOp extends GenericOp {
   GroupOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)11, position);
   }
}
