/*
 * Holds a number in a 64-bit long. ofLong uses it only outside the int range, and it serves as
 * storage for the long-stored double subclass. Conversions cast directly without rounding, and
 * writeValue emits eight bytes.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataWriter;
import com.quavivan.util.Group;

public class LongValue extends QueryValue {
   /**
    * Protected rather than private because QueryValue.assignLong writes this field directly.
    */
   protected long value;

   protected LongValue(long value) {
      super();
      this.value = value;
   }

   public Copyable clone(CopyInfo info) {
      return new LongValue(this.value);
   }

   public int getType() {
      return 4;
   }

   public final int asInt() {
      // Keeps only the low 32 bits, so 4294967297 becomes 1.
      return (int)this.value;
   }

   public final long asLong() {
      return this.value;
   }

   public final float asFloat() {
      // Large values lose precision here, because a float holds only 24 significant bits.
      return (float)this.value;
   }

   public final double asDouble() {
      return (double)this.value;
   }

   public String asString(Group group) {
      return QueryValue.formatDouble(group, (double)this.value);
   }

   public int compare(Copyable other, CopyInfo info) {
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
      writer.writeLong(this.value);
   }
}
