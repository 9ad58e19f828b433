/*
 * Holds a number in one signed byte. ofByte returns it directly, and subclasses reuse the field
 * for wider value types and for booleans. Conversions widen the byte, text goes through the shared
 * number formatter, and writeValue emits the single byte after the header that writeTo writes.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataWriter;
import com.quavivan.util.Group;

public class ByteValue extends QueryValue {
   private byte value;

   protected ByteValue(byte value) {
      super();
      this.value = value;
   }

   public Copyable clone(CopyInfo info) {
      return new ByteValue(this.value);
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
            // Numbers compare by value in the wider of the two storage types. Any other non-null
            // value, such as a string, ranks above this one.
            result = otherValue.isNumber() ? this.compareValues(otherValue) : -1;
         }
      } else {
         result = 1;
      }

      return result;
   }

   public int getType() {
      return 1;
   }

   public final byte asByte() {
      return this.value;
   }

   public final int asInt() {
      return this.value;
   }

   public String asString(Group group) {
      return QueryValue.formatDouble(group, (double)this.value);
   }

   public final int compareWith(QueryValue other) {
      return this.compareValues(other);
   }

   protected final void writeValue(DataWriter writer) throws Exception {
      writer.writeByte(this.value);
   }

   /**
    * Lets assignByte and assignBoolean overwrite an existing instance in place instead of
    * allocating a new one.
    */
   static byte setValue(ByteValue target, byte value) {
      target.value = value;
      return value;
   }
}
