package com.f1j.calc.pro;

/**
 * The "<>" operator, not folded.
 */
class AdjustOp extends GenericOp {
   AdjustOp(int position) {
      // GenericOp gets 14 for "<>"; AllocOp, AssignOp and AxisOp pass 10, 9 and 7.
      super((short)14, position);
   }
}
