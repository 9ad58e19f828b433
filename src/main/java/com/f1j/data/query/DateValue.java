/*
 * Holds a point in time as epoch milliseconds and converts it on demand. asDouble turns it into a
 * fractional day count in the default time zone, and asInt and asFloat narrow that count, while
 * asLong, getLong and writeValue give the raw milliseconds.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DataWriter;
import com.quavivan.util.Group;

import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date and time (type 9), kept as milliseconds since 1970; as a number it is the serial day
 * number of the same local date and time.
 */
public class DateValue extends QueryValue {
   protected long value;

   protected DateValue(Date value) {
      this(value.getTime());
   }

   protected DateValue(long millis) {
      super();
      this.value = millis;
   }

   public final Copyable clone(CopyInfo info) {
      return new DateValue(this.value);
   }

   public final int getType() {
      return 9;
   }

   public final int asInt() {
      // The cast drops the fractional time of day.
      return (int)this.asDouble();
   }

   public final long asLong() {
      return this.value;
   }

   public final float asFloat() {
      return (float)this.asDouble();
   }

   public final double asDouble() {
      // The zone offset at that instant shifts the value to local time before dividing by
      // milliseconds per day; in a zero-offset zone, value 0 gives 25569.0 and 43200000 (noon)
      // gives 25569.5.
      return (this.value + TimeZone.getDefault().getOffset(this.value)) / 86400000.0 + 25569.0;
   }

   public final double getDouble() {
      return this.asDouble();
   }

   public final long getLong(Group group) {
      return this.value;
   }

   public final Date asDate() {
      return new Date(this.value);
   }

   public final String asString(Group group) {
      return new Timestamp(this.value).toString();
   }

   public final int compare(Copyable other, CopyInfo info) {
      if(other == this) {
         return 0;
      } else if(other instanceof QueryValue) {
         QueryValue otherValue = (QueryValue)other;
         if(otherValue.isNull()) {
            return 1;
         }
         // A null other sorts below this date, and any non-date value sorts above it.
         return otherValue.isDate() ? this.compareWith(otherValue) : -1;
      }
      return 1;
   }

   public final int compareWith(QueryValue other) {
      long otherMillis = other.getLong((Group)null);
      return this.value < otherMillis ? -1 : (this.value > otherMillis ? 1 : 0);
   }

   protected final void writeValue(DataWriter writer) throws Exception {
      writer.writeLong(this.value);
   }
}
