package com.f1j.calc;

/**
 * SLOPE(known_y, known_x): the slope of the least squares line through the pairs. The slope is
 * kept in value as well.
 */
class ArgFunction extends RegressionSums {
   void store(Operand operand) {
      // Keeps an error already in the slot.
      if (operand.isError()) {
         return;
      }
      // In RegressionSums the second argument (x) is summed in sumY and sumXX.
      double denominator = this.count * this.sumXX - this.sumY * this.sumY;
      if (this.count <= 0 || denominator == 0.0) {
         operand.setError((short)2);
      } else {
         this.value = (this.count * this.sumXY - this.sumY * this.sumX) / denominator;
         operand.setNumber(this.value);
      }
   }
}
