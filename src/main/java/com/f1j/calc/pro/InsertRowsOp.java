package com.f1j.calc.pro;

/**
 * The ">" operator, not folded.
 */
class InsertRowsOp extends GenericOp {
   InsertRowsOp(int position) {
      // Evaluates as a plain OperatorToken; only the class marks it.
      super((short)13, position);
   }
}
