/*
 * Holds a number in a 16-bit short. ofShort uses it only outside the byte range, and it gives
 * short storage to subclasses that report wider value types. Widening conversions are exact, text
 * goes through the shared formatter, comparison follows the null, number, other ranking of the
 * numeric values, and writeValue emits two bytes.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataWriter;
import com.quavivan.util.Group;

public class ShortValue extends QueryValue {
   private short value;

   protected ShortValue(short value) {
      super();
      this.value = value;
   }

   public Copyable clone(CopyInfo info) {
      return new ShortValue(this.value);
   }

   public int getType() {
      return 2;
   }

   public final short asShort() {
      return this.value;
   }

   public final int asInt() {
      return this.value;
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
      writer.writeShort(this.value);
   }

   /**
    * Lets assignShort overwrite an existing instance whose storage type is 2 rather than allocate
    * a new one.
    */
   static short setValue(ShortValue target, short value) {
      target.value = value;
      return value;
   }
}
