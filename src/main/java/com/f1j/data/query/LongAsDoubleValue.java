/*
 * Holds an integral double beyond the int range but within about ±9.22E18 in eight-byte long
 * storage, reporting value type 6 as ofDouble chooses.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

public class LongAsDoubleValue extends LongValue {
   protected LongAsDoubleValue(long value) {
      super(value);
   }

   public final Copyable clone(CopyInfo info) {
      return new LongAsDoubleValue(this.asLong());
   }

   public final int getType() {
      return 6;
   }

   public final int getStorageType() {
      return 4;
   }
}
