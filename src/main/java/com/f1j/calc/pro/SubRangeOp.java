package com.f1j.calc.pro;

/**
 * "-" with a cell reference (row and column other) as its right operand.
 */
class SubRangeOp extends CellOp {
   SubRangeOp(int position) {
      // Subtracts the cell's value from the value before it on the stack.
      super((short)4, position);
   }
}
