package com.f1j.calc.pro;

/**
 * "/" with a cell reference (row and column relative) as its right operand.
 */
class DivCellOp extends CellOp {
   DivCellOp(int position) {
      // Divides the value before it on the stack by the cell's value.
      super((short)6, position);
   }
}
