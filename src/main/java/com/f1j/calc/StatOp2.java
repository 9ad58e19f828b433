/*
 * Computes FORECAST: evaluate reads x from the first operand, and if collect accepts the two
 * ranges, store fits the least squares line from the gathered sums and evaluates it at x.
 */
package com.f1j.calc;

/**
 * FORECAST(x, known_y, known_x): the value of the least squares line at x.
 */
class StatOp2 extends RegressionSums {
   private double x;

   public void evaluate(CalcContext context, Operand[] operands, int base) {
      Operand target = operands[base];
      // An x that does not resolve to a number ends the call before any sums are collected.
      if (!target.resolveNumber(context)) {
         return;
      }
      this.x = target.number;
      this.result = target;
      if (collect(context, operands[base + 1], operands[base + 2])) {
         store(target);
      }
   }

   void store(Operand operand) {
      if (operand.isError()) {
         return;
      }
      double denominator = this.count * this.sumXX - this.sumY * this.sumY;
      // No pairs, or a zero denominator, yields error code 2.
      if (this.count <= 0 || denominator == 0.0) {
         operand.setError((short)2);
      } else {
         double slope = (this.count * this.sumXY - this.sumY * this.sumX) / denominator;
         // The intercept is (sumX minus slope times sumY) divided by count, and slope times x is
         // added to it.
         operand.setNumber((this.sumX - slope * this.sumY) / this.count + slope * this.x);
      }
   }
}
