package com.f1j.calc;

/**
 * MIRR's sums over a series of cash flows: pv is the present value of the payments (negative
 * flows) at startFactor per period, pmt the present value of the receipts (positive flows) at
 * endFactor per period, both as positive amounts, and periods the number of flows.
 */
class ReturnSolver extends Base {
   double startFactor;
   double endFactor;
   double pv;
   double pmt;
   long periods;

   /**
    * The factors are left as they are, so they can be set before or after a reset.
    */
   void reset() {
      this.pv = 0.0;
      this.pmt = 0.0;
      this.periods = 0;
   }

   /** Takes the next flow, one period after the previous one (the first is period 1). */
   void add(double value) {
      // Counting first makes the first flow period 1: startFactor 1.1 and a first flow of -110 add
      // 100 to pv.
      this.periods++;
      if (value < 0.0) {
         // Subtracting a negative flow keeps pv a positive amount.
         this.pv -= value / Math.pow(this.startFactor, this.periods);
      } else {
         this.pmt += value / Math.pow(this.endFactor, this.periods);
      }
   }
}
