/*
 * Holds an integral double from -32768 to 32767 that lies outside the byte range in two-byte short
 * storage, reporting value type 6 as ofDouble chooses.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

public class ShortAsDoubleValue extends ShortValue {
   protected ShortAsDoubleValue(short value) {
      super(value);
   }

   public final Copyable clone(CopyInfo info) {
      return new ShortAsDoubleValue(this.asShort());
   }

   public final int getType() {
      return 6;
   }

   public final int getStorageType() {
      return 2;
   }
}
