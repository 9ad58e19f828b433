package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * Long in short range, kept in a short field; written as a short.
 */
public class ShortAsLongValue extends ShortValue {
   protected ShortAsLongValue(short value) {
      super(value);
   }

   public final Copyable clone(CopyInfo info) {
      return new ShortAsLongValue(this.asShort());
   }

   public final int getType() {
      // Reports type 4 while the storage type is 2, so the value is stored in the short form.
      return 4;
   }

   public final int getStorageType() {
      return 2;
   }
}
