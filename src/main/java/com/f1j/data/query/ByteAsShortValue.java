package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * Short in byte range, kept in a byte field; serialised as one byte.
 */
public class ByteAsShortValue extends ByteValue {
   protected ByteAsShortValue(byte value) {
      super(value);
   }

   /**
    * The copy keeps this class, so it reports the same type.
    */
   public final Copyable clone(CopyInfo info) {
      return new ByteAsShortValue(this.asByte());
   }

   public final int getType() {
      // Type 2, short, with byte storage (1); readers see a short.
      return 2;
   }

   public final int getStorageType() {
      return 1;
   }
}
