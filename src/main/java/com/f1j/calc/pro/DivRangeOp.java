package com.f1j.calc.pro;

/**
 * "/" with a cell reference (row and column other) as its right operand.
 */
class DivRangeOp extends CellOp {
   DivRangeOp(int position) {
      // Divides the value before it on the stack by the cell's value.
      super((short)6, position);
   }
}
