/*
 * Holds a number in single precision. ofFloat creates it for non-integral floats and for floats
 * outside the long range, and the float-stored double subclass reuses it. Integer conversions
 * round to the nearest whole number, asDouble widens exactly, and comparison ranks any non-null
 * value that is not a number above it.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataWriter;
import com.quavivan.util.Group;

public class FloatValue extends QueryValue {
   private float value;

   protected FloatValue(float value) {
      super();
      this.value = value;
   }

   public Copyable clone(CopyInfo info) {
      return new FloatValue(this.value);
   }

   public int getType() {
      return 5;
   }

   public final int asInt() {
      // Rounds by adding 0.5 and flooring, so 1.5F gives 2 and -1.5F gives -1.
      return (int)Math.floor((double)this.value + 0.5D);
   }

   /**
    * Rounds the same way as asInt but into a long. The float is widened to double first, so the
    * 0.5 is added without float rounding.
    */
   public final long asLong() {
      return (long)Math.floor((double)this.value + 0.5D);
   }

   public final float asFloat() {
      return this.value;
   }

   public final double asDouble() {
      return (double)this.value;
   }

   public final boolean asBoolean() {
      return this.value != 0.0F;
   }

   public final String asString(Group group) {
      return QueryValue.formatDouble(group, (double)this.value);
   }

   public final int compare(Copyable other, CopyInfo info) {
      int result;
      if(other == this) {
         result = 0;
      } else if(other instanceof QueryValue) {
         QueryValue otherValue = (QueryValue)other;
         if(otherValue.isNull()) {
            result = 1;
         } else {
            result = otherValue.isNumber() ? this.compareValues(otherValue) : -1;
         }
      } else {
         result = 1;
      }

      return result;
   }

   public final int compareWith(QueryValue other) {
      return this.compareValues(other);
   }

   public final void writeValue(DataWriter writer) throws Exception {
      // Writes the IEEE-754 bit pattern as four bytes, so negative zero is kept distinct from
      // zero.
      writer.writeInt(Float.floatToIntBits(this.value));
   }

   /**
    * Used by assignFloat to overwrite an existing instance whose storage type is 5.
    */
   static float setValue(FloatValue target, float value) {
      target.value = value;
      return value;
   }
}
