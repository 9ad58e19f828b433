package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * Whole float in long range, kept in a long field; written as a long.
 */
public class LongAsFloatValue extends LongValue {
   protected LongAsFloatValue(long value) {
      super(value);
   }

   public final Copyable clone(CopyInfo info) {
      return new LongAsFloatValue(this.asLong());
   }

   /**
    * Reports type 5 while the storage type is 4, so the value is stored in the long form.
    */
   public final int getType() {
      return 5;
   }

   public final int getStorageType() {
      return 4;
   }
}
