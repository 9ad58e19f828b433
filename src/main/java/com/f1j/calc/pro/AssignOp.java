package com.f1j.calc.pro;

/**
 * The "<" operator, not folded.
 */
class AssignOp extends GenericOp {
   AssignOp(int position) {
      // GenericOp gets 9 for "<"; AllocOp passes 10 for "<=".
      super((short)9, position);
   }
}
