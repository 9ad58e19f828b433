package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * Long in int range, kept in an int field; written as an int.
 */
public class IntAsLongValue extends IntValue {
   protected IntAsLongValue(int value) {
      super(value);
   }

   public final Copyable clone(CopyInfo info) {
      return new IntAsLongValue(this.asInt());
   }

   public final int getType() {
      // The type reads as the long type, but storage uses the int type.
      return 4;
   }

   public final int getStorageType() {
      return 3;
   }
}
