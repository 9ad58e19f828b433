/*
 * Holds a true/false query value in the inherited byte field as 1 or 0, so it reports value type 7
 * but storage type 1 and is written as a single byte. Equal booleans compare as 0 and true ranks
 * above false through the byte comparison.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Group;
import com.quavivan.util.Copyable;

public class BooleanValue extends ByteValue {
   protected BooleanValue(boolean value) {
      super((byte)(value?1:0));
   }

   public final Copyable clone(CopyInfo info) {
      return new BooleanValue(this.asBoolean());
   }

   public final int getType() {
      return 7;
   }

   public final int getStorageType() {
      return 1;
   }

   public final String asString(Group group) {
      return Boolean.toString(this.asBoolean());
   }

   /**
    * Ranks this value above null, numbers, strings and objects that are not query values, and
    * below any other value type, such as dates.
    */
   public final int compare(Copyable other, CopyInfo info) {
      int result;
      if(other == this) {
         result = 0;
      } else if(other instanceof QueryValue) {
         QueryValue otherValue = (QueryValue)other;
         if(otherValue.isNull()) {
            result = 1;
         } else if(otherValue.isBoolean()) {
            result = this.compareWith((QueryValue)other);
         } else if(!otherValue.isNumber() && !otherValue.isString()) {
            result = -1;
         } else {
            result = 1;
         }
      } else {
         result = 1;
      }

      return result;
   }
}
