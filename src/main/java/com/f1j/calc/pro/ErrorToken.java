package com.f1j.calc.pro;

import com.f1j.calc.Literal;

/**
 * An error constant, by its code.
 */
class ErrorToken extends Literal {
   ErrorToken(short code, int position) {
      // number carries the error code rather than a numeric value; valueType says which.
      super((short)28, position);
      this.valueType = 4;
      this.number = code;
   }
}
