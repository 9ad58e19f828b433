package com.f1j.calc.pro;

/**
 * The "%" operator, not folded.
 */
class PostfixPercentOp extends GenericOp {
   PostfixPercentOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)20, position);
   }
}
