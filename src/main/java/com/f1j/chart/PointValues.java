/*
 * Stores a point's values in a list of doubles resized to the given length, with positions 0, 1
 * and 2 read and written as first, second and third.
 */
package com.f1j.chart;

import com.quavivan.util.DoubleList;

public class PointValues extends DoubleList {
   PointValues(int size) {
      this.resize(size, true);
   }

   public double getThird() {
      return this.get(2);
   }

   public double getSecond() {
      return this.get(1);
   }

   public double getFirst() {
      return this.get(0);
   }

   void setThird(double value) {
      this.set(2, value);
   }

   void setSecond(double value) {
      this.set(1, value);
   }

   void setFirst(double value) {
      this.set(0, value);
   }
}
