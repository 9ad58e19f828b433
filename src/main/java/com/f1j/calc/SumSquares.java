package com.f1j.calc;

/**
 * SUMSQ: as SUM, of the squares.
 */
class SumSquares extends Sum {
   /**
    * Called for every number Sum accepts, logicals included, so TRUE adds 1.
    */
   void add(double value) {
      this.sum += value * value;
   }
}
