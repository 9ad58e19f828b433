/*
 * A text constant of value type 2.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Literal;

/**
 * A text constant.
 */
class StringToken extends Literal {
   StringToken(char[] chars, int offset, int length, int position) {
      super((short)23, position);
      this.valueType = 2;
      // The token keeps its own copy of the length characters from offset, so later changes to the
      // caller's array do not reach it.
      this.chars = new char[length];
      System.arraycopy(chars, offset, this.chars, 0, length);
   }
}
