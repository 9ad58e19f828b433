package com.f1j.calc.pro;

/**
 * A cell reference with relative row and column in a place where its value is wanted.
 */
class RelativeValueRefToken extends ValueRefToken {
   RelativeValueRefToken(int position) {
      // Computes exactly like ValueRefToken; only the class marks a relative row and column.
      super(position);
   }
}
