package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * Int in byte range, kept in a byte field; serialised as one byte.
 */
public class ByteAsIntValue extends ByteValue {
   protected ByteAsIntValue(byte value) {
      super(value);
   }

   /**
    * The copy keeps this class, so it reports the same type.
    */
   public final Copyable clone(CopyInfo info) {
      return new ByteAsIntValue(this.asByte());
   }

   public final int getType() {
      // Type 3, int, with byte storage (1); readers see an int.
      return 3;
   }

   public final int getStorageType() {
      return 1;
   }
}
