/*
 * Holds a double that converts to float without loss in four-byte float storage (type 5), while
 * reporting value type 6, as ofDouble chooses.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

public class FloatAsDoubleValue extends FloatValue {
   protected FloatAsDoubleValue(float value) {
      super(value);
   }

   public final Copyable clone(CopyInfo info) {
      return new FloatAsDoubleValue(this.asFloat());
   }

   public final int getType() {
      return 6;
   }

   public final int getStorageType() {
      return 5;
   }
}
