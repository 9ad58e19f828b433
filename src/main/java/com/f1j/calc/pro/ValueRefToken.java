package com.f1j.calc.pro;

import com.f1j.calc.CellRefToken;

/**
 * A cell reference in a place where its value is wanted.
 */
class ValueRefToken extends CellRefToken {
   ValueRefToken(int position) {
      // The same token kind that CellOp gives its folded references.
      super((short)68, position);
   }
}
