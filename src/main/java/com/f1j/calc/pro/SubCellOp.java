package com.f1j.calc.pro;

/**
 * "-" with a cell reference (row and column relative) as its right operand.
 */
class SubCellOp extends CellOp {
   SubCellOp(int position) {
      // Subtracts the cell's value from the value before it on the stack.
      super((short)4, position);
   }
}
