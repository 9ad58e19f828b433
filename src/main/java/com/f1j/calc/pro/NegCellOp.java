package com.f1j.calc.pro;

/**
 * unary - applied to a cell reference.
 */
class NegCellOp extends CellOp {
   NegCellOp(int position) {
      // Unary: only the cell's value is used, nothing before it is taken.
      super((short)19, position);
   }
}
