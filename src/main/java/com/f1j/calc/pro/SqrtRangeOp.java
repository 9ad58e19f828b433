/*
 * Folds SQRT into a cell reference, just as SqrtCellOp does.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Operand;

/**
 * SQRT of a cell reference.
 */
class SqrtRangeOp extends CellFunctionOp {
   SqrtRangeOp(int position) {
      super("SQRT", position);
   }

   void compute(Operand value) {
      // A negative number gives error code 6 instead of the NaN from Math.sqrt.
      if (value.number < 0.0) {
         value.setError((short)6);
      } else {
         value.setNumber(Math.sqrt(value.number));
      }
   }
}
