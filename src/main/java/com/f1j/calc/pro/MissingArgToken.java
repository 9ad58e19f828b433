package com.f1j.calc.pro;

import com.f1j.calc.OperatorToken;

/**
 * An argument left out of a function call: it pushes an empty value.
 */
class MissingArgToken extends OperatorToken {
   MissingArgToken(int position) {
      // Takes nothing from the stack; it only pushes the empty value.
      super((short)22, position);
   }
}
