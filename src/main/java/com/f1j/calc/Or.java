package com.f1j.calc;

/**
 * OR: true when any logical value is true; otherwise as AND.
 */
class Or extends And {
   /**
    * Only the final test differs from And: one true value is enough.
    */
   boolean result() {
      return this.trueCount > 0;
   }
}
