/*
 * Holds an integral double that lies in the int range but outside the short range in int storage,
 * reporting value type 6 as ofDouble chooses.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

public class IntAsDoubleValue extends IntValue {
   protected IntAsDoubleValue(int value) {
      super(value);
   }

   public final Copyable clone(CopyInfo info) {
      return new IntAsDoubleValue(this.asInt());
   }

   public final int getType() {
      return 6;
   }

   public final int getStorageType() {
      return 3;
   }
}
