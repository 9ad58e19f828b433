package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * Whole float in byte range, kept in a byte field; serialised as one byte.
 */
public class ByteAsFloatValue extends ByteValue {
   protected ByteAsFloatValue(byte value) {
      super(value);
   }

   /**
    * The copy keeps this class, so it reports the same type.
    */
   public final Copyable clone(CopyInfo info) {
      return new ByteAsFloatValue(this.asByte());
   }

   public final int getType() {
      // Type 5, float, with byte storage (1); readers see a float.
      return 5;
   }

   public final int getStorageType() {
      return 1;
   }
}
