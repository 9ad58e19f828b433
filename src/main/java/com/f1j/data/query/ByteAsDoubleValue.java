/*
 * Stores an integral double from -128 to 127 in a byte (storage type 1) while reporting value type
 * 6, as ofDouble chooses.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

public class ByteAsDoubleValue extends ByteValue {
   protected ByteAsDoubleValue(byte value) {
      super(value);
   }

   public final Copyable clone(CopyInfo info) {
      return new ByteAsDoubleValue(this.asByte());
   }

   public final int getType() {
      return 6;
   }

   public final int getStorageType() {
      return 1;
   }
}
