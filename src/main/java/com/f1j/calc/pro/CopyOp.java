package com.f1j.calc.pro;

/**
 * The "+" operator, not folded.
 */
class CopyOp extends GenericOp {
   /**
    * Evaluates as a plain OperatorToken; only the class marks it.
    */
   CopyOp(int position) {
      super((short)3, position);
   }
}
