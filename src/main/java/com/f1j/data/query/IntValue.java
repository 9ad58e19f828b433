/*
 * Holds a number in a 32-bit int. ofInt uses it only for values outside the short range, and
 * subclasses that report wider value types reuse it as their storage. The base class narrows to
 * byte or short by casting, which keeps only the low bits.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataWriter;
import com.quavivan.util.Group;

public class IntValue extends QueryValue {
   private int value;

   protected IntValue(int value) {
      super();
      this.value = value;
   }

   public Copyable clone(CopyInfo info) {
      return new IntValue(this.value);
   }

   public int getType() {
      return 3;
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
         // A null other value ranks below this one, a number is compared in the wider storage
         // type, and any other value type ranks above.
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
      writer.writeInt(this.value);
   }

   /**
    * Lets assignInt rewrite an existing instance in place when its storage type is 3.
    */
   static int setValue(IntValue target, int value) {
      target.value = value;
      return value;
   }
}
