package com.f1j.calc.pro;

import com.f1j.calc.FormulaFunction;
import com.f1j.calc.FunctionToken;

/**
 * A call of SIGN kept by the compiler with the class it chose.
 */
class SignOp extends FunctionToken {
   SignOp(FormulaFunction function, int position) {
      // Evaluates as a plain function token; only the class differs.
      super(function, (short)0, position);
   }
}
