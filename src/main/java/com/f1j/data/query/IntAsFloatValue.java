/*
 * Holds an integral float outside the short range but within about ±2.147E9 in int storage,
 * reporting value type 5 as ofFloat chooses.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

public class IntAsFloatValue extends IntValue {
   protected IntAsFloatValue(int value) {
      super(value);
   }

   public Copyable clone(CopyInfo info) {
      return new IntAsFloatValue(this.asInt());
   }

   public int getType() {
      return 5;
   }

   public int getStorageType() {
      return 3;
   }
}
