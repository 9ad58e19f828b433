/*
 * Holds a number that ofDouble could not fit into narrower storage, at full double precision, with
 * 6 as both its value type and its storage type. Integral conversions round to the nearest whole
 * number, text uses the shared formatter, and writeValue emits eight bytes.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataWriter;
import com.quavivan.util.Group;

public class DoubleValue extends QueryValue {
   private double value;

   protected DoubleValue(double value) {
      super();
      this.value = value;
   }

   public Copyable clone(CopyInfo info) {
      return new DoubleValue(this.value);
   }

   public int getType() {
      return 6;
   }

   public final int asInt() {
      // Rounds half up by adding 0.5 and flooring, so 2.5 gives 3 but -2.5 gives -2.
      // Out-of-range values saturate.
      return (int)Math.floor(this.value + 0.5D);
   }

   public final long asLong() {
      // Uses the same half-up rounding as asInt. Beyond the long range the cast saturates at
      // Long.MIN_VALUE or Long.MAX_VALUE, and NaN gives 0.
      return (long)Math.floor(this.value + 0.5D);
   }

   public final float asFloat() {
      return (float)this.value;
   }

   public final double asDouble() {
      return this.value;
   }

   public final boolean asBoolean() {
      // NaN counts as true because it is not equal to zero.
      return this.value != 0.0D;
   }

   public final String asString(Group group) {
      return QueryValue.formatDouble(group, this.value);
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
      writer.writeDouble(this.value);
   }

   /**
    * Lets assignDouble overwrite an existing instance in place.
    */
   static double setValue(DoubleValue target, double value) {
      target.value = value;
      return value;
   }
}
