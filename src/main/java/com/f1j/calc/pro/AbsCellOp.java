/*
 * Folds ABS into a cell reference, replacing the cell's number with its absolute value.
 */
package com.f1j.calc.pro;

import com.f1j.calc.Operand;

/**
 * ABS of a cell reference.
 */
class AbsCellOp extends CellFunctionOp {
   AbsCellOp(int position) {
      super("ABS", position);
   }

   void compute(Operand value) {
      value.setNumber(Math.abs(value.number));
   }
}
