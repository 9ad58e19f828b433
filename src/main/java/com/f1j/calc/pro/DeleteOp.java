package com.f1j.calc.pro;

/**
 * The "&" operator, not folded.
 */
class DeleteOp extends GenericOp {
   DeleteOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)8, position);
   }
}
