/*
 * Assembles one QueryRow at a time from typed writes to single columns and hands it out through
 * take. Each column owns a ValueCacheList sized by initialLimit, and every typed setter passes its
 * value through that cache before storing it in the row's value array. getCell creates the row,
 * filled with the default value, on the first write after construction or clear. The current row
 * and the pending flag are the state shared by every setter. take(true) drops the row so the next
 * write starts a new one, and take(false) keeps the object and has the next write refill it.
 */
package com.f1j.data.query;

import java.util.Date;

/**
 * Builds query rows column by column; each setter interns its value through the column's cache,
 * so equal values share one instance. take hands out the row built so far.
 */
public class RowBuilder {

   private QueryMetaData metaData;
   private QueryRow current = null;
   protected QueryValue defaultValue = QueryValue.getNull();
   private boolean pending = false;
   protected int fieldCount = 0;
   /**
    * One cache per field, indexed by column, so every setter needs col in 0..fieldCount-1.
    */
   protected ValueCacheList caches[];
   protected int initialLimit;

   public RowBuilder(QueryMetaData data, int initialLimit, QueryValue initialValue) {
      this.metaData = data;
      // Without metadata the builder still has one column, so column 0 can be written.
      this.fieldCount = data != null ? data.getFieldCount() : 1;
      this.initialLimit = initialLimit;
      this.caches = new ValueCacheList[this.fieldCount];
      for (int i = 0; i < this.caches.length; i++) {
         this.caches[i] = new ValueCacheList(this.initialLimit);
      }
      // Assigned after the caches are built, and it replaces the getNull default set where the
      // field is declared.
      this.defaultValue = initialValue;
   }


   protected QueryRow getCell(int col) {
      if (this.current == null) {
         this.current = new QueryRow(metaData, this.fieldCount);
         QueryRow.fillAll(this.current, this.defaultValue);
      }
      // After take(false) the same row object is handed out again, so it is refilled with
      // the default before the next write rather than replaced.
      if (this.pending) {
         QueryRow.fillAll(this.current, this.defaultValue);
         this.pending = false;
      }
      return this.current;
   }


   public void clearValue(int col) {
      // Writes through getCell so a first write creates the row and a pending refill
      // happens first.
      QueryRow.getValues(getCell(col))[col] = QueryValue.getNull();
   }


   public void setByte(int col, byte value) {
      QueryRow.getValues(getCell(col))[col] = ValueCacheList.addByteTo(this.caches[col], value);
   }


   public void setShort(int col, short value) {
      QueryRow.getValues(getCell(col))[col] = ValueCacheList.addShortTo(this.caches[col], value);
   }


   public void setInt(int col, int value) {
      QueryRow.getValues(getCell(col))[col] = ValueCacheList.addIntTo(this.caches[col], value);
   }


   public void setLong(int col, long value) {
      QueryRow.getValues(getCell(col))[col] = ValueCacheList.addLongTo(this.caches[col], value);
   }


   public void setFloat(int col, float value) {
      QueryRow.getValues(getCell(col))[col] = ValueCacheList.addFloatTo(this.caches[col], value);
   }


   public void setDouble(int col, double value) {
      QueryRow.getValues(getCell(col))[col] = ValueCacheList.addDoubleTo(this.caches[col], value);
   }


   public void setBoolean(int col, boolean value) {
      QueryRow.getValues(getCell(col))[col] = ValueCacheList.addBooleanTo(this.caches[col], value);
   }


   public void setString(int col, String value) {
      QueryRow.getValues(getCell(col))[col] = ValueCacheList.addStringTo(this.caches[col], value);
   }


   public void setDate(int col, Date value) {
      QueryRow.getValues(getCell(col))[col] = ValueCacheList.addDateTo(this.caches[col], value);
   }


   /**
    * The isNull variants store the null value without going through the cache, so value is ignored
    * when isNull is true. For example, setInt(3, 0, true) leaves column 3 as QueryValue.getNull().
    */
   public void setInt(int col, int value, boolean isNull) {
      if (isNull) {
         clearValue(col);
      }
      else {
         setInt(col, value);
      }
   }


   public void setDouble(int col, double value, boolean isNull) {
      if (isNull) {
         clearValue(col);
      }
      else {
         setDouble(col, value);
      }
   }


   public void setString(int col, String value, boolean isNull) {
      if (isNull) {
         clearValue(col);
      }
      else {
         setString(col, value);
      }
   }


   public void setDate(int col, Date value, boolean isNull) {
      if (isNull) {
         clearValue(col);
      }
      else {
         setDate(col, value);
      }
   }


   public QueryRow take(boolean doClear) {
      // May be null if nothing has been set since the last clear.
      QueryRow row = this.current;
      // After take(true) the next write builds a fresh QueryRow, so the row returned here stays
      // the caller's.
      if (doClear) {
         clear();
      }
      else {
         // Keeps the row object but marks it for reset, so the caller's copy is
         // overwritten by later writes.
         this.pending = true;
      }
      return row;
   }


   public QueryRow take() {
      return take(true);
   }


   /**
    * Also discards a pending refill, since no row is left to refill.
    */
   public void clear() {
      this.current = null;
      this.pending = false;
   }

}
