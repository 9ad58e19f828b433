/*
 * Folds NORMSDIST into a cell reference, replacing the cell's number with
 * DistributionFuncs.normsdist of it once it resolves.
 */
package com.f1j.calc.pro;

import com.f1j.calc.DistributionFuncs;

import com.f1j.calc.Operand;

/**
 * NORMSDIST of a cell reference.
 */
class NormsDistCell extends CellFunctionOp {
   NormsDistCell(int position) {
      super("NORMSDIST", position);
   }

   void compute(Operand value) {
      value.setNumber(DistributionFuncs.normsdist(value.number));
   }
}
