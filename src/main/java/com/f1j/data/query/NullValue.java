/*
 * A missing query value. clone hands back this same object, since there is no state to copy, and
 * the value reads as zero or empty text.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataWriter;
import com.quavivan.util.Group;

/**
 * The missing value (type 0): reads as zero or empty text and sorts below every other value.
 */
public class NullValue extends QueryValue {
   protected NullValue() {
      super();
   }

   public final Copyable clone(CopyInfo info) {
      return this;
   }

   public final int getType() {
      return 0;
   }

   public final int asInt() {
      return 0;
   }

   public final String asString(Group group) {
      return "";
   }

   public final int compare(Copyable other, CopyInfo info) {
      // Equal only to another null query value; anything else, even an object that is not a query
      // value, counts as greater.
      if(other instanceof QueryValue && ((QueryValue)other).isNull()) {
         return 0;
      }
      return -1;
   }

   public final int compareWith(QueryValue other) {
      return other.isNull() ? 0 : -1;
   }

   protected final void writeValue(DataWriter writer) throws Exception {
   }
}
