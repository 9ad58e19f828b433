/*
 * A logical constant of value type 3, holding TRUE as 1.0 and FALSE as 0.0.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Literal;

/**
 * A logical constant.
 */
class BoolToken extends Literal {
   BoolToken(boolean value, int position) {
      super((short)29, position);
      this.valueType = 3;
      this.number = value ? 1.0 : 0.0;
   }
}
