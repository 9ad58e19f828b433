/*
 * Forms the base of the query value family and provides factories that pick the most compact
 * subclass. Each value reports a value type (0 null, 1 to 6 byte through double, 7 boolean, 8
 * string, 9 date) and a storage type naming the field that actually holds it. The of* factories
 * narrow whole numbers into byte, short, int or long storage. The assign* helpers reuse a target
 * in place when its storage matches and otherwise build a new value that keeps the target's wider
 * numeric type. writeTo, compareValues and compareToOperand build serialization and ordering on
 * the two codes.
 */
package com.f1j.data.query;

import com.quavivan.util.CellValue;
import com.quavivan.util.DataWriter;
import com.quavivan.util.DateTime;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.ParseCursor;
import com.quavivan.util.TextBuffer;

import java.util.Date;

public abstract class QueryValue extends Obj implements QueryOperand, QueryValue2 {
   private static final CellValue cellValue = new CellValue();
   private static final NullValue NULL = new NullValue();
   /**
    * Shared empty string that ofString returns for zero-length text.
    */
   private static final QueryValue emptyString = new StringValue(new TextBuffer(""));
   /**
    * Shared scratch buffer for locale formatting, guarded by synchronizing on the buffer itself in
    * formatNumber.
    */
   private static final TextBuffer buffer = new TextBuffer();

   // Tries the text as a date/time first, then as a plain number; unparsable text gives 0.
   private static final double parseNumber(Group group, String text) {
      // Holds the group lock for the whole parse. The finally block releases the cursor before the
      // lock, even when parsing throws.
      group.getLock();
      ParseCursor cursor = null;

      try {
         cursor = group.getStringParser(text);
         DateTime dateTime = new DateTime();
         double number;
         if(dateTime.stringToDateTime(group, cursor, null)) {
            dateTime.dateTimeToNumber();
            // A recognized date or time becomes its serial number through dateTimeToNumber.
            number = dateTime.m_nNumber;
         } else {
            try {
               number = Double.valueOf(text).doubleValue();
            } catch (NumberFormatException e) {
               number = 0.0D;
            }
         }

         return number;
      } finally {
         if(cursor != null) {
            group.release(cursor);
         }

         group.releaseLock();
      }
   }

   public static final QueryValue getNull() {
      return NULL;
   }

   public static final QueryValue ofByte(byte value) {
      return new ByteValue(value);
   }

   public static final QueryValue ofShort(short value) {
      // Values from -128 to 127, such as 100, go to byte storage; others, such as 300, become a
      // ShortValue.
      return value >= -128 && value <= 127?new ByteAsShortValue((byte)value):new ShortValue(value);
   }

   public static final QueryValue ofInt(int value) {
      // Picks the narrowest storage that holds the value: 100 gets byte storage, 1000 short
      // storage and 100000 an IntValue.
      if(value >= -128 && value <= 127) {
         return new ByteAsIntValue((byte)value);
      } else {
         return value >= -32768 && value <= 32767?new ShortAsIntValue((short)value):new IntValue(value);
      }
   }

   public static final QueryValue ofLong(long value) {
      // Same narrowing for long, so 5000000000 is the smallest kind of value here that needs a
      // LongValue.
      if(value >= -128L && value <= 127L) {
         return new ByteAsLongValue((byte)((int)value));
      } else if(value >= -32768L && value <= 32767L) {
         return new ShortAsLongValue((short)((int)value));
      } else {
         return value >= -2147483648L && value <= 2147483647L?new IntAsLongValue((int)value):new LongValue(value);
      }
   }

   public static final QueryValue ofFloat(float value) {
      // Only whole-number floats are narrowed. A fraction such as 2.5 (remainder 0.5), NaN or an
      // infinity stays a FloatValue.
      if(Math.IEEEremainder((double)value, 1.0D) != 0.0D) {
         return new FloatValue(value);
      } else if(value >= -128.0F && value <= 127.0F) {
         return new ByteAsFloatValue((byte)((int)value));
      } else if(value >= -32768.0F && value <= 32767.0F) {
         return new ShortAsFloatValue((short)((int)value));
      } else if(value >= -2.14748365E9F && value <= 2.14748365E9F) {
         return new IntAsFloatValue((int)value);
      } else {
         return value >= -9.223372E18F && value <= 9.223372E18F?new LongAsFloatValue((long)value):new FloatValue(value);
      }
   }

   public static final QueryValue ofDouble(double value) {
      // Whole numbers are narrowed by range, so 42.0 gets byte storage, 40000.0 short storage and
      // 3e9 long storage. NaN and infinities fail the remainder test and fall through.
      if(Math.IEEEremainder(value, 1.0D) == 0.0D) {
         if(value >= -128.0D && value <= 127.0D) {
            return new ByteAsDoubleValue((byte)((int)value));
         }

         if(value >= -32768.0D && value <= 32767.0D) {
            return new ShortAsDoubleValue((short)((int)value));
         }

         if(value >= -2.147483648E9D && value <= 2.147483647E9D) {
            return new IntAsDoubleValue((int)value);
         }

         if(value >= -9.223372036854776E18D && value <= 9.223372036854776E18D) {
            return new LongAsDoubleValue((long)value);
         }
      }

      // Stored as a float when the float holds the value exactly.
      return value >= 1.401298464324817E-45D && value <= 3.4028234663852886E38D && Double.doubleToLongBits(value) == Double.doubleToLongBits((float)value)?new FloatAsDoubleValue((float)value):new DoubleValue(value);
   }

   public static final QueryValue ofBoolean(boolean value) {
      return new BooleanValue(value);
   }

   public static final QueryValue ofString(String value) {
      // Empty text returns the shared instance instead of allocating.
      return value.length() == 0?emptyString:new StringValue(new TextBuffer(value));
   }

   public static final QueryValue ofDate(Date value) {
      return new DateValue(value);
   }

   /**
    * Reuses the target only when its storage is already byte. Otherwise a numeric target's value
    * type picks the factory, so a target of type 6 stays a double through ofDouble, and a null or
    * non-numeric target yields a plain byte value. Callers must use the returned value, which may
    * be a new object.
    */
   public static QueryValue assignByte(QueryValue target, byte value) {
      QueryValue result;
      if(target != null) {
         if(target.getStorageType() == 1) {
            ByteValue.setValue((ByteValue)target, value);
            return target;
         }

         // Writing 5 into a target of value type 3 gives ofInt(5), which again picks byte storage
         // for it.
         switch(target.getType()) {
         case 2:
            result = ofShort((short)value);
            return result;
         case 3:
            result = ofInt((int)value);
            return result;
         case 4:
            result = ofLong((long)value);
            return result;
         case 5:
            result = ofFloat((float)value);
            return result;
         case 6:
            result = ofDouble((double)value);
            return result;
         }
      }

      result = ofByte(value);
      return result;
   }

   /**
    * Works like assignByte with short storage. Targets of value type 1 or 2 that cannot be reused,
    * and null or non-numeric targets, go through ofShort.
    */
   public static QueryValue assignShort(QueryValue target, short value) {
      QueryValue result;
      if(target != null) {
         if(target.getStorageType() == 2) {
            ShortValue.setValue((ShortValue)target, value);
            return target;
         }

         switch(target.getType()) {
         case 3:
            result = ofInt((int)value);
            return result;
         case 4:
            result = ofLong((long)value);
            return result;
         case 5:
            result = ofFloat((float)value);
            return result;
         case 6:
            result = ofDouble((double)value);
            return result;
         }
      }

      result = ofShort(value);
      return result;
   }

   /**
    * Reuses int storage in place, and targets typed long, float or double keep their type through
    * the matching factory. For example, 70000 written into a target of type 3 with byte storage
    * falls to ofInt and returns a new IntValue.
    */
   public static QueryValue assignInt(QueryValue target, int value) {
      QueryValue result;
      if(target != null) {
         if(target.getStorageType() == 3) {
            IntValue.setValue((IntValue)target, value);
            return target;
         }

         switch(target.getType()) {
         case 4:
            result = ofLong((long)value);
            return result;
         case 5:
            result = ofFloat((float)value);
            return result;
         case 6:
            result = ofDouble((double)value);
            return result;
         }
      }

      result = ofInt(value);
      return result;
   }

   /**
    * Writes the long field directly when the storage type is 4. Float and double targets keep
    * their type, and every other target takes ofLong.
    */
   public static QueryValue assignLong(QueryValue target, long value) {
      QueryValue result;
      if(target != null) {
         if(target.getStorageType() == 4) {
            ((LongValue)target).value = value;
            return target;
         }

         switch(target.getType()) {
         case 5:
            result = ofFloat((float)value);
            return result;
         case 6:
            result = ofDouble((double)value);
            return result;
         }
      }

      result = ofLong(value);
      return result;
   }

   /**
    * Only a target of value type 6 is converted through ofDouble. Any other target that cannot be
    * reused becomes ofFloat.
    */
   public static QueryValue assignFloat(QueryValue target, float value) {
      QueryValue result;
      if(target != null) {
         if(target.getStorageType() == 5) {
            FloatValue.setValue((FloatValue)target, value);
            return target;
         }

         switch(target.getType()) {
         case 6:
            result = ofDouble((double)value);
            return result;
         }
      }

      result = ofFloat(value);
      return result;
   }

   /**
    * Reuses only storage type 6. Any other target is replaced by ofDouble, which again picks the
    * narrowest storage, so 2.5 written into a byte-stored double becomes a float-stored double.
    */
   public static QueryValue assignDouble(QueryValue target, double value) {
      if(target != null && target.getStorageType() == 6) {
         DoubleValue.setValue((DoubleValue)target, value);
         return target;
      } else {
         return ofDouble(value);
      }
   }

   public static QueryValue assignBoolean(QueryValue target, boolean value) {
      if(target != null && target.getStorageType() == 7) {
         ByteValue.setValue((ByteValue)target, (byte)(value?1:0));
         return target;
      } else {
         return ofBoolean(value);
      }
   }

   public static QueryValue assignString(QueryValue target, String value) {
      // The shared empty instance is excluded so that editing it cannot change every empty string.
      // Other string targets have their buffer text replaced.
      if(target != null && target.getStorageType() == 8 && target != emptyString) {
         StringValue.getText((StringValue)target).setString(value);
         return target;
      } else {
         return ofString(value);
      }
   }

   public static QueryValue assignDate(QueryValue target, Date value) {
      // Stores the date's epoch milliseconds in the target.
      if(target != null && target.getStorageType() == 9) {
         ((DateValue)target).value = value.getTime();
         return target;
      } else {
         return ofDate(value);
      }
   }

   /**
    * Whole numbers print without a decimal point through the narrowest integer toString, so 5.0
    * gives "5" and 3e9 gives "3000000000". Other values use Double.toString when there is no
    * group, or otherwise the group's formatter with its locale decimal separator.
    */
   private static final String formatNumber(Group group, double value) {
      if(Math.IEEEremainder(value, 1.0D) == 0.0D) {
         if(value >= -128.0D && value < 127.0D) {
            return Byte.toString((byte)((int)value));
         }

         if(value >= -32768.0D && value < 32767.0D) {
            return Short.toString((short)((int)value));
         }

         if(value >= -2.147483648E9D && value < 2.147483647E9D) {
            return Integer.toString((int)value);
         }

         if(value >= -9.223372036854776E18D && value < 9.223372036854776E18D) {
            return Long.toString((long)value);
         }
      }

      String text;
      if(group == null) {
         text = Double.toString(value);
         return text;
      } else {
         // The shared buffer is reused across calls, so it stays locked while it is filled and
         // read.
         synchronized(buffer) {
            buffer.clear();
            group.append(value, buffer, group.getBasicLocaleInfo().m_ctDecimalSeparator);
            text = buffer.toString();
            return text;
         }
      }
   }

   public abstract int getType();

   // Type of the field that actually holds the value; may be narrower than getType().
   public int getStorageType() {
      return this.getType();
   }

   /**
    * The default conversions below all derive from asInt, so subclasses holding wider or
    * fractional values override them.
    */
   public abstract int asInt();

   public abstract String asString(Group group);

   public byte asByte() {
      // Narrowing casts keep the low bits, so an asInt of 200 gives an asByte of -56.
      return (byte)this.asInt();
   }

   public short asShort() {
      return (short)this.asInt();
   }

   public long asLong() {
      return (long)this.asInt();
   }

   public float asFloat() {
      return (float)this.asInt();
   }

   public double asDouble() {
      return (double)this.asInt();
   }

   public boolean asBoolean() {
      return this.asInt() != 0;
   }

   public double getDoubleValue(Group group) {
      // The base version ignores the group; StringValue overrides it to parse its text.
      return this.getDouble();
   }

   public long getLong(Group group) {
      return this.asLong();
   }

   public TextBuffer copyTo(Group group, TextBuffer target) {
      // Renders through asString and stores the text into the given buffer, or into a new one when
      // none is given.
      if(target == null) {
         target = new TextBuffer();
      }

      target.setString(this.asString(group));
      return target;
   }

   public TextBuffer toText(Group group) {
      return this.copyTo(group, (TextBuffer)null);
   }

   public final String getString() {
      return this.asString((Group)null);
   }

   public final TextBuffer getTextBuffer() {
      return this.toText((Group)null);
   }

   /**
    * Types 1 to 6 cover the six numeric widths; booleans, strings and dates are not numbers.
    */
   public final boolean isNumber() {
      int type = this.getType();
      return type >= 1 && type <= 6;
   }

   public final boolean isNumeric() {
      return this.isNumber();
   }

   public final boolean isNull() {
      return this.getType() == 0;
   }

   public final boolean isBoolean() {
      return this.getType() == 7;
   }

   public final boolean isString() {
      return this.getType() == 8;
   }

   public final boolean isDate() {
      return this.getType() == 9;
   }

   protected abstract void writeValue(DataWriter writer) throws Exception;

   // Header byte: storage type in the high nibble, value type in the low nibble.
   public final void writeTo(DataWriter writer) throws Exception {
      // For example, a ByteAsDoubleValue writes header 22 (1 << 4 | 6), followed by its single
      // byte.
      writer.writeByte((byte)(this.getStorageType() << 4 | this.getType()));
      this.writeValue(writer);
   }

   /**
    * Compares two values in the wider of their storage types, using the matching as* conversion on
    * both sides. Float and double use < and >, so a NaN operand gives 0. Storage types 7, 8 and
    * anything higher return 1.
    */
   protected final int compareValues(QueryValue other) {
      if(other == this) {
         return 0;
      } else {
         int thisInt;
         long thisLong;
         int result;
         double thisDouble;
         float thisFloat;
         short thisShort;
         byte thisByte;
         byte otherByte;
         // A byte-stored 5 against an IntValue 70000 takes case 3, compares 5 with 70000 as ints
         // and gives -1.
         switch(Math.max(this.getStorageType(), other.getStorageType())) {
         case 1:
            thisByte = this.asByte();
            otherByte = other.asByte();
            if(thisByte == otherByte) {
               return 0;
            }

            result = thisByte < otherByte?-1:1;
            return result;
         case 2:
            thisShort = this.asShort();
            short otherShort = other.asShort();
            if(thisShort == otherShort) {
               return 0;
            }

            result = thisShort < otherShort?-1:1;
            return result;
         case 3:
            thisInt = this.asInt();
            int otherInt = other.asInt();
            if(thisInt == otherInt) {
               return 0;
            }

            result = thisInt < otherInt?-1:1;
            return result;
         case 4:
            thisLong = this.asLong();
            long otherLong = other.asLong();
            if(thisLong == otherLong) {
               return 0;
            }

            result = thisLong < otherLong?-1:1;
            return result;
         case 5:
            thisFloat = this.asFloat();
            float otherFloat = other.asFloat();
            if(thisFloat < otherFloat) {
               result = -1;
               return result;
            }

            result = thisFloat > otherFloat?1:0;
            return result;
         case 6:
            thisDouble = this.asDouble();
            double otherDouble = other.asDouble();
            if(thisDouble < otherDouble) {
               result = -1;
               return result;
            }

            result = thisDouble > otherDouble?1:0;
            return result;
         case 7:
         case 8:
         default:
            return 1;
         }
      }
   }

   public abstract int compareWith(QueryValue other);

   /**
    * QueryValue operands go to compareWith, and other operands are compared by their own kind.
    * Numbers compare as doubles and strings with String.compareTo, booleans put true above false,
    * dates compare by getLong milliseconds, and anything else ranks below this value.
    */
   public final int compareToOperand(QueryOperand other) {
      int result;
      if(other == this) {
         result = 0;
         return result;
      } else if(other instanceof QueryValue) {
         result = this.compareWith((QueryValue)other);
         return result;
      } else {
         double thisDouble;
         double otherDouble;
         if(other.isNumeric()) {
            thisDouble = this.asDouble();
            otherDouble = other.getDouble();
            if(thisDouble < otherDouble) {
               result = -1;
               return result;
            } else {
               result = thisDouble > otherDouble?1:0;
               return result;
            }
         } else if(other.isString()) {
            result = this.getString().compareTo(other.getString());
            return result;
         } else {
            boolean thisBoolean;
            if(other.isBoolean()) {
               thisBoolean = this.asBoolean();
               if(thisBoolean == other.asBoolean()) {
                  result = 0;
               } else {
                  result = thisBoolean?1:-1;
               }

               return result;
            } else if(other.isDate()) {
               long thisMillis = this.getLong((Group)null);
               long otherMillis = other.getLong((Group)null);
               if(thisMillis < otherMillis) {
                  result = -1;
                  return result;
               } else {
                  result = thisMillis > otherMillis?1:0;
                  return result;
               }
            } else {
               return 1;
            }
         }
      }
   }

   public double getDouble() {
      return this.asDouble();
   }

   /**
    * The base version ignores the group; StringValue's override uses it for locale-aware ordering.
    */
   public int compareWithGroup(QueryValue other, Group group) {
      return this.compareWith(other);
   }

   public int compareOperandWithGroup(QueryOperand other, Group group) {
      int result;
      if(other instanceof QueryValue) {
         result = this.compareWithGroup((QueryValue)other, group);
      } else {
         result = this.compareToOperand(other);
      }

      return result;
   }

   public final boolean isEmpty() {
      // Null or a zero-length string counts as empty; zero and false do not.
      return this.isNull() || (this.isString() && this.getString().length() == 0);
   }

   // No query value type holds an error.
   public final boolean isError() {
      return false;
   }

   public final TextBuffer getValueType() {
      return this.getTextBuffer();
   }

   /**
    * The cast requires every QueryValue2 passed here to also be a QueryOperand; any other type
    * throws ClassCastException.
    */
   public int compare(QueryValue2 other, Group group) {
      return this.compareOperandWithGroup((QueryOperand)other, group);
   }

   /**
    * Package-level access to the private formatter, used by the subclasses' asString.
    */
   static String formatDouble(Group group, double value) {
      return formatNumber(group, value);
   }

   /**
    * Package-level access to the private parser, used by StringValue.getDoubleValue.
    */
   static double parseDouble(Group group, String text) {
      return parseNumber(group, text);
   }
}
