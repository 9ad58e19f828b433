package com.f1j.calc;

/**
 * INTERCEPT(known_y, known_x): where the least squares line crosses the y axis.
 */
class LinearIntercept extends RegressionSums {
   void store(Operand operand) {
      // An error already in the slot is left as the result.
      if (operand.isError()) {
         return;
      }
      double denominator = this.count * this.sumXX - this.sumY * this.sumY;
      // No values or a zero denominator gives #DIV/0! (2) instead of dividing.
      if (this.count <= 0 || denominator == 0.0) {
         operand.setError((short)2);
      } else {
         double slope = (this.count * this.sumXY - this.sumY * this.sumX) / denominator;
         operand.setNumber((this.sumX - slope * this.sumY) / this.count);
      }
   }
}
