package com.f1j.calc.pro;

/**
 * The "-" operator, not folded.
 */
class ParenOp extends GenericOp {
   ParenOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)4, position);
   }
}
