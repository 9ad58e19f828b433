package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * Long in byte range, kept in a byte field; serialised as one byte.
 */
public class ByteAsLongValue extends ByteValue {
   protected ByteAsLongValue(byte value) {
      super(value);
   }

   /**
    * The copy keeps this class, so it reports the same type.
    */
   public final Copyable clone(CopyInfo info) {
      return new ByteAsLongValue(this.asByte());
   }

   public final int getType() {
      // Type 4, long, with byte storage (1); readers see a long.
      return 4;
   }

   public final int getStorageType() {
      return 1;
   }
}
