package com.f1j.calc;

/**
 * NPV: the values discounted by number (1 + rate) per period, the first one period out.
 */
class NetPresentValue extends Sum {
   /** 1 + the rate per period. */
   double number;
   private double factor;

   void reset() {
      super.reset();
      // Starts at 1 so the first value is divided by number once: at 1.1, values 110 and 121 give
      // 100 + 100 = 200.
      this.factor = 1.0;
   }

   void add(double value) {
      // The factor is raised before dividing, which puts the first value one period out.
      this.factor *= this.number;
      this.sum += value / this.factor;
   }
}
