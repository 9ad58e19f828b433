package com.f1j.calc;

/**
 * PRODUCT: as SUM, multiplying; with no numbers at all the result is 0.
 */
class Product extends Sum {
   private int count;

   void reset() {
      super.reset();
      this.sum = 1.0;
      this.count = 0;
   }

   void add(double value) {
      this.sum *= value;
      this.count++;
   }

   void store(Operand op) {
      // With no numbers and no error the result is 0, not the starting product of 1; an error
      // still goes through the parent.
      if (this.count == 0 && this.errorCode == 0) {
         op.setNumber(0.0);
      } else {
         super.store(op);
      }
   }
}
