package com.f1j.calc.pro;

/**
 * The "<=" operator, not folded.
 */
class AllocOp extends GenericOp {
   AllocOp(int position) {
      // GenericOp gets 10 for "<="; AssignOp passes 9 for "<".
      super((short)10, position);
   }
}
