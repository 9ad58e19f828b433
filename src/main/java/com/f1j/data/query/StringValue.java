/*
 * Wraps a mutable text buffer as a query value of type 8. The buffer is handed out by toText, by
 * copyTo with no target and by getText, which assignString uses to rewrite the text in place.
 * asInt and asLong parse strictly, asDouble turns unparsable text into NaN, and getDoubleValue
 * also accepts dates and maps failures to 0. Strings rank above null and numbers and below other
 * types. Text compares by code unit, or through the group's comparator when a group is given.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataWriter;
import com.quavivan.util.DateTime;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

public class StringValue extends QueryValue {
   private TextBuffer value;

   protected StringValue(TextBuffer value) {
      super();
      this.value = value;
   }

   public final Copyable clone(CopyInfo info) {
      return new StringValue(new TextBuffer(this.value));
   }

   public final int getType() {
      return 8;
   }

   /**
    * Parses the text to a serial number, trying date parsing first, then hands that number to
    * DateTime.numberToMillis.
    */
   public final long getLong(Group group) {
      return DateTime.numberToMillis(this.getDoubleValue(group));
   }

   public double getDoubleValue(Group group) {
      return QueryValue.parseDouble(group, this.asString(group));
   }

   public final int asInt() {
      // Throws NumberFormatException for text such as "1.5" or " 7". asDouble instead falls back
      // to NaN.
      return Integer.parseInt(this.asString((Group)null));
   }

   public final long asLong() {
      return Long.parseLong(this.asString((Group)null));
   }

   public final float asFloat() {
      return (float)this.asDouble();
   }

   public final double asDouble() {
      double result;
      try {
         result = Double.parseDouble(this.asString((Group)null));
      } catch (NumberFormatException e) {
         result = Double.NaN;
      }

      return result;
   }

   public final boolean asBoolean() {
      // Only a case-insensitive "true" gives true; "1" or "yes" give false.
      return Boolean.toString(true).equalsIgnoreCase(this.asString((Group)null));
   }

   public final String asString(Group group) {
      return this.value.toString();
   }

   public final TextBuffer toText(Group group) {
      // Returns the backing buffer itself, so changes made through it alter this value.
      return this.value;
   }

   public final TextBuffer copyTo(Group group, TextBuffer target) {
      TextBuffer result;
      if(target == null) {
         result = this.value;
      } else {
         target.copyFrom(this.value);
         result = target;
      }

      return result;
   }

   public final int compare(Copyable other, CopyInfo info) {
      int result;
      if(other == this) {
         result = 0;
         return result;
      } else if(other instanceof QueryValue) {
         QueryValue otherValue = (QueryValue)other;
         if(otherValue.isNull()) {
            result = 1;
            return result;
         } else if(otherValue.isString()) {
            result = this.compareWith((QueryValue)other);
            return result;
         } else {
            // Numbers rank below strings, and other non-null types, such as booleans and dates,
            // rank above.
            result = otherValue.isNumber()?1:-1;
            return result;
         }
      } else {
         return 1;
      }
   }

   public final int compareWith(QueryValue other) {
      int result;
      if(other == this) {
         result = 0;
         return result;
      } else {
         // Plain String.compareTo, so "B" sorts before "a", and a non-string other value compares
         // by its formatted text.
         result = this.asString((Group)null).compareTo(other.asString((Group)null));
         return result;
      }
   }

   public final int compareWithGroup(QueryValue other, Group group) {
      int result;
      if(other == this) {
         result = 0;
      } else if(group == null) {
         result = this.compareWith(other);
      } else {
         // The group's comparator receives raw character arrays with explicit lengths. The other
         // value is rendered as text first.
         TextBuffer otherText = other.toText((Group)null);
         result = group.getStringComparator().compare(this.value.toCharArray(), this.value.size(), otherText.toCharArray(), otherText.size(), false);
      }

      return result;
   }

   public final void writeValue(DataWriter writer) throws Exception {
      writer.writeString(this.value.toString());
   }

   static TextBuffer getText(StringValue stringValue) {
      return stringValue.value;
   }
}
