package com.f1j.calc.pro;

import com.f1j.calc.OperatorToken;

/**
 * An operator the compiler did not fold, kept with the class the compiler chose for it.
 */
abstract class GenericOp extends OperatorToken {
   GenericOp(short operator, int position) {
      // Adds no behaviour; subclasses only fix the operator code.
      super(operator, position);
   }
}
