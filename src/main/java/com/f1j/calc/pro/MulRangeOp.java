package com.f1j.calc.pro;

/**
 * "*" with a cell reference (row and column other) as its right operand.
 */
class MulRangeOp extends CellOp {
   MulRangeOp(int position) {
      // Multiplies the value before it on the stack by the cell's value.
      super((short)5, position);
   }
}
