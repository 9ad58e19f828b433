package com.f1j.calc.pro;

/**
 * "+" with a cell reference (row and column relative) as its right operand.
 */
class AddCellOp extends CellOp {
   AddCellOp(int position) {
      // Operator code 3 as in AddConstOp and AddRangeOp; only the kind of right operand differs.
      super((short)3, position);
   }
}
