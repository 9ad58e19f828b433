package com.f1j.calc.pro;

/**
 * "+" with a cell reference (row and column other) as its right operand.
 */
class AddRangeOp extends CellOp {
   AddRangeOp(int position) {
      // Operator code 3 as in AddCellOp and AddConstOp; only the kind of right operand differs.
      super((short)3, position);
   }
}
