/*
 * Holds one result row as an array of QueryValue slots, and builds such rows through the
 * RowBuilder objects that createRow returns. A builder sets typed values column by column and
 * passes each through that column's ValueCacheList, so equal values in a column share one cached
 * QueryValue. take then hands out the finished row. The package-level static helpers let builders
 * fill, resize and write the private array directly.
 */
package com.f1j.data.query;

import com.quavivan.util.Obj;

import java.util.Date;

public class QueryRow extends Obj implements QueryRow2 {

   /**
    * This is the live backing array. resize replaces it, so an array obtained from getValues
    * before a resize no longer tracks the row.
    */
   private QueryValue values[];
   private final QueryMetaData metaData;
   /**
    * The first ValueCacheList built sets this, and later ones reuse it instead of looking the
    * class up by name again.
    */
   static Class cachedClass;

   /**
    * Returns the fixed-width builder when metadata is given and useArrayLists is false. Otherwise
    * it returns a builder whose getCell widens the row and the caches on demand. Columns that are
    * never set hold initialValue.
    */
   public static RowBuilder createRow(QueryMetaData data, QueryValue initialValue, boolean useArrayLists) {
      if (data != null && !useArrayLists) {
         return new RowBuilder(data, 50, initialValue) {

            private QueryMetaData metaData;
            // This is null until the first setter call and again after clear, so take returns null
            // if nothing was set since then.
            private QueryRow current = null;
            protected QueryValue defaultValue = QueryValue.getNull();
            // take(false) sets this flag. The row it hands out stays current, and the next getCell
            // resets it to the defaults.
            private boolean pending = false;
            protected int fieldCount = 0;
            // Holds one value cache per column, indexed by column number.
            protected ValueCacheList caches[];
            protected int initialLimit;

            {
               this.metaData = data;
               // The width is fixed here. A column at or beyond getFieldCount is out of range for
               // caches[col] and for the row array.
               this.fieldCount = data != null ? data.getFieldCount() : 1;
               this.initialLimit = 50;
               this.caches = new ValueCacheList[this.fieldCount];
               for (int i = 0; i < this.caches.length; i++) {
                  this.caches[i] = new ValueCacheList(this.initialLimit);
               }
               this.defaultValue = initialValue;
            }

            @Override
            protected QueryRow getCell(int col) {
               if (this.current == null) {
                  this.current = new QueryRow(metaData, this.fieldCount);
                  fillAll(this.current, this.defaultValue);
               }
               if (this.pending) {
                  fillAll(this.current, this.defaultValue);
                  this.pending = false;
               }
               return this.current;
            }

            @Override
            public void clearValue(int col) {
               // Stores the null value directly and bypasses the column cache.
               getValues(getCell(col))[col] = QueryValue.getNull();
            }

            @Override
            public void setByte(int col, byte value) {
               // Each typed setter stores the cache's shared instance for an equal value. For
               // example, setting 7 in column 2 on two successive rows leaves both rows holding
               // the same QueryValue object, unless that entry was evicted in between.
               getValues(getCell(col))[col] = ValueCacheList.addByteTo(this.caches[col], value);
            }

            @Override
            public void setShort(int col, short value) {
               getValues(getCell(col))[col] = ValueCacheList.addShortTo(this.caches[col], value);
            }

            @Override
            public void setInt(int col, int value) {
               getValues(getCell(col))[col] = ValueCacheList.addIntTo(this.caches[col], value);
            }

            @Override
            public void setLong(int col, long value) {
               getValues(getCell(col))[col] = ValueCacheList.addLongTo(this.caches[col], value);
            }

            @Override
            public void setFloat(int col, float value) {
               getValues(getCell(col))[col] = ValueCacheList.addFloatTo(this.caches[col], value);
            }

            @Override
            public void setDouble(int col, double value) {
               getValues(getCell(col))[col] = ValueCacheList.addDoubleTo(this.caches[col], value);
            }

            @Override
            public void setBoolean(int col, boolean value) {
               getValues(getCell(col))[col] = ValueCacheList.addBooleanTo(this.caches[col], value);
            }

            @Override
            public void setString(int col, String value) {
               getValues(getCell(col))[col] = ValueCacheList.addStringTo(this.caches[col], value);
            }

            @Override
            public void setDate(int col, Date value) {
               getValues(getCell(col))[col] = ValueCacheList.addDateTo(this.caches[col], value);
            }

            @Override
            public void setInt(int col, int value, boolean isNull) {
               // When isNull is true, each isNull overload writes the null value and skips the
               // cache, whatever value was passed.
               if (isNull) {
                  clearValue(col);
               }
               else {
                  setInt(col, value);
               }
            }

            @Override
            public void setDouble(int col, double value, boolean isNull) {
               if (isNull) {
                  clearValue(col);
               }
               else {
                  setDouble(col, value);
               }
            }

            @Override
            public void setString(int col, String value, boolean isNull) {
               if (isNull) {
                  clearValue(col);
               }
               else {
                  setString(col, value);
               }
            }

            @Override
            public void setDate(int col, Date value, boolean isNull) {
               if (isNull) {
                  clearValue(col);
               }
               else {
                  setDate(col, value);
               }
            }

            @Override
            public QueryRow take(boolean doClear) {
               QueryRow row = this.current;
               if (doClear) {
                  clear();
               }
               else {
                  this.pending = true;
               }
               return row;
            }

            @Override
            public QueryRow take() {
               return take(true);
            }

            @Override
            public void clear() {
               this.current = null;
               this.pending = false;
            }

         };
      }
      else {
         // Used when metadata is null or useArrayLists is true. It relies on RowBuilder's getCell
         // and on its fieldCount, caches, defaultValue and initialLimit fields.
         return new RowBuilder(data, 50, initialValue) {

            @Override
            protected QueryRow getCell(int col) {
               QueryRow row = super.getCell(col);
               // grow the row and the caches when a column beyond the current count is used
               if (col >= this.fieldCount) {
                  // For example, with fieldCount 3 and col 5, the row grows to 6 slots with slots
                  // 3 to 5 set to defaultValue, and three new caches are appended.
                  this.fieldCount = col + 1;
                  resizeAll(row, this.fieldCount, this.defaultValue);
                  resizeCache(this.fieldCount);
               }
               return row;
            }


            private void resizeCache(int newSize) {
               // Existing caches are kept, so values already cached survive the resize. Only the
               // new columns get fresh lists, each with initialLimit as its limit.
               ValueCacheList temp[] = new ValueCacheList[newSize];
               for (int i = 0; i < temp.length; i++) {
                  if (i < this.caches.length) {
                     temp[i] = this.caches[i];
                  }
                  else {
                     temp[i] = new ValueCacheList(this.initialLimit);
                  }
               }
               this.caches = temp;

            }

         };
      }
   }

   /**
    * Builds a fixed-width builder with the null value as the default. If metaData is null, it gets
    * the growing builder instead.
    */
   public static RowBuilder createRow(QueryMetaData metaData) {
      return createRow(metaData, QueryValue.getNull(), false);
   }

   QueryRow(QueryMetaData metaData, int colCount) {
      // Slots hold Java null until they are filled or set.
      values = new QueryValue[colCount];
      this.metaData = metaData;
   }

   /**
    * Every slot receives the same instance.
    */
   private void fill(QueryValue value) {
      for (int i = 0; i < this.values.length; i++) {
         this.values[i] = value;
      }

   }

   public int size() {
      return this.values.length;
   }

   public final QueryValue getValue(int col) {
      return this.values[col];
   }

   public final void setValue(int col, QueryValue value) {
      this.values[col] = value;
   }

   /**
    * Returns the same object as getValue, typed as QueryValue2.
    */
   public final QueryValue2 getCell(int col) {
      return getValue(col);
   }

   public QueryMetaData getMetaData() {
      return metaData;
   }

   /**
    * The row is its own view, and no copy is made.
    */
   public QueryRow2 getView() {
      return this;
   }

   private void resize(int newSize, QueryValue defaultValue) {
      // Copies up to newSize slots, so shrinking drops trailing columns and growing pads with
      // defaultValue. For example, [v0, v1] resized to 4 gives [v0, v1, d, d].
      QueryValue temp[] = new QueryValue[newSize];
      for (int i = 0; i < temp.length; i++) {
         if (i < this.values.length) {
            temp[i] = this.values[i];
         }
         else {
            temp[i] = defaultValue;
         }
      }
      this.values = temp;
   }

   static void fillAll(QueryRow row, QueryValue defaultValue) {
      row.fill(defaultValue);
   }

   static void resizeAll(QueryRow row, int newSize, QueryValue defaultValue) {
      row.resize(newSize, defaultValue);
   }

   /**
    * Hands out the backing array itself, so builders write into the row without copying.
    */
   static QueryValue[] getValues(QueryRow row) {
      return row.values;
   }

   /**
    * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers such as the
    * ValueCacheList constructor need no try block.
    */
   public static Class loadClass(String name) {
      try {
         return Class.forName(name);
      }
      catch (ClassNotFoundException cnfe) {
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }

}
