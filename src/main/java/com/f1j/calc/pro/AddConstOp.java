package com.f1j.calc.pro;

/**
 * "+" with a number as its right operand.
 */
class AddConstOp extends ConstOp {
   AddConstOp(int position) {
      // Operator code 3 as in AddCellOp and AddRangeOp; only the kind of right operand differs.
      super((short)3, position);
   }
}
