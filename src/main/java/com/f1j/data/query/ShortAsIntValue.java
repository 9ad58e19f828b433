package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * Int in short range, kept in a short field; written as a short.
 */
public class ShortAsIntValue extends ShortValue {
   protected ShortAsIntValue(short value) {
      super(value);
   }

   public final Copyable clone(CopyInfo info) {
      return new ShortAsIntValue(this.asShort());
   }

   public final int getType() {
      return 3;
   }

   public final int getStorageType() {
      // Reports type 3 while the storage type is 2, so the value is stored in the short form.
      return 2;
   }
}
