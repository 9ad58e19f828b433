package com.f1j.calc.pro;

/**
 * "*" with a cell reference (row and column relative) as its right operand.
 */
class MulCellOp extends CellOp {
   MulCellOp(int position) {
      // Multiplies the value before it on the stack by the cell's value.
      super((short)5, position);
   }
}
