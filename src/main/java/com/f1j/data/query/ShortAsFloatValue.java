/*
 * Holds an integral float from -32768 to 32767 that lies outside the byte range in two-byte short
 * storage, reporting value type 5 as ofFloat chooses.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

public class ShortAsFloatValue extends ShortValue {
   protected ShortAsFloatValue(short value) {
      super(value);
   }

   public final Copyable clone(CopyInfo info) {
      return new ShortAsFloatValue(this.asShort());
   }

   public final int getType() {
      return 5;
   }

   public final int getStorageType() {
      return 2;
   }
}
