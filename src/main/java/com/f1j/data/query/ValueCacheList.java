/*
 * Caches the QueryValues seen in one column so that equal values share one instance. Each add
 * method writes the input into the reusable probe and looks it up. On a hit it refreshes the
 * entry's stamp. On a miss it stores a clone, and once the list is full it first evicts the entry
 * with the lowest stamp. A long run of misses shrinks the list to one entry until the next hit
 * restores the initial limit.
 */
package com.f1j.data.query;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.SortedArray;

import java.util.Date;

class ValueCacheList extends SortedArray {
   /**
    * The lookup key is reused, so no entry is allocated for a search. Its current value is what
    * each assign call receives.
    */
   private final CacheEntry probe = new CacheEntry(null, 0);
   private int limit;
   private final int initialLimit;
   /**
    * Stamps rise from the lowest int, so a lower stamp marks an entry that was last used earlier.
    */
   private int counter = Integer.MIN_VALUE;
   /**
    * Counts the misses since the last hit.
    */
   private int missCount = 0;

   ValueCacheList(int initialLimit) {
      // The entry class is loaded once and kept in QueryRow.cachedClass.
      super(QueryRow.cachedClass != null ? QueryRow.cachedClass : (QueryRow.cachedClass = QueryRow.loadClass("com.f1j.data.query.CacheEntry")));
      this.initialLimit = initialLimit;
      this.limit = initialLimit;
   }

   private final CacheEntry entryAt(int index) {
      return (CacheEntry)get(index);
   }

   private final QueryValue addOrFind(QueryValue value) {
      CacheEntry.setValueOf(this.probe, value);
      // A negative index means no equal entry is cached.
      int cellIndex = indexOf(this.probe);
      CacheEntry entry;
      if (cellIndex < 0) {
         this.missCount++;
         // A limit of zero or less disables both eviction and shrinking, so the list then grows
         // without bound.
         if (this.limit > 0 && getSize() >= this.limit) {
            // reuse the entry with the lowest stamp
            int younger = 0;
            int stamp = CacheEntry.getStampOf(entryAt(0));

            // Stamps are unique, so the scan finds the single least recently used entry.
            for (int i = getSize() - 1; i >= 1; i--) {
               int temp = CacheEntry.getStampOf(entryAt(i));
               if (temp < stamp) {
                  younger = i;
                  stamp = temp;
               }
            }

            entry = entryAt(younger);
            // The entry leaves the list before its value changes, then insertSorted puts it back
            // where the new value belongs.
            remove(younger, 1);
            // A clone is stored because the probe's value is handed to the next assign call.
            // Replacing the field leaves rows that still hold the old value untouched.
            CacheEntry.setValueOf(entry, (QueryValue)value.clone((CopyInfo)null));
            CacheEntry.setStampOf(entry, this.counter++);
         }
         else {
            entry = new CacheEntry((QueryValue)value.clone((CopyInfo)null), this.counter++);
         }
         insertSorted(entry);
         // For example, with initialLimit 50, the 51st miss in a row sets the limit and the list
         // size to 1, so each later miss reuses the sole entry. Because the limit is then 1, this
         // branch does not run again.
         if (this.limit > 1 && this.missCount > this.limit) {
            this.limit = 1;
            setSize(1, true);
         }
      }
      else {
         entry = entryAt(cellIndex);
         CacheEntry.setStampOf(entry, this.counter++);
         // Any hit restores the full limit and restarts the miss count.
         this.missCount = 0;
         this.limit = this.initialLimit;
      }
      // The returned instance is the cached one, never the probe's.
      return CacheEntry.getValueOf(entry);
   }

   private QueryValue addByte(byte value) {
      // The probe's previous value is passed to assignByte, and the result becomes the lookup key
      // in addOrFind. The other add methods follow the same pattern.
      return addOrFind(QueryValue.assignByte(CacheEntry.getValueOf(this.probe), value));
   }

   private QueryValue addShort(short value) {
      return addOrFind(QueryValue.assignShort(CacheEntry.getValueOf(this.probe), value));
   }

   private QueryValue addInt(int value) {
      return addOrFind(QueryValue.assignInt(CacheEntry.getValueOf(this.probe), value));
   }

   private QueryValue addLong(long value) {
      return addOrFind(QueryValue.assignLong(CacheEntry.getValueOf(this.probe), value));
   }

   private QueryValue addFloat(float value) {
      return addOrFind(QueryValue.assignFloat(CacheEntry.getValueOf(this.probe), value));
   }

   private QueryValue addDouble(double value) {
      return addOrFind(QueryValue.assignDouble(CacheEntry.getValueOf(this.probe), value));
   }

   private QueryValue addBoolean(boolean value) {
      return addOrFind(QueryValue.assignBoolean(CacheEntry.getValueOf(this.probe), value));
   }

   private QueryValue addString(String value) {
      return addOrFind(QueryValue.assignString(CacheEntry.getValueOf(this.probe), value));
   }

   private QueryValue addDate(Date value) {
      return addOrFind(QueryValue.assignDate(CacheEntry.getValueOf(this.probe), value));
   }

   static QueryValue addByteTo(ValueCacheList self, byte value) {
      return self.addByte(value);
   }

   static QueryValue addShortTo(ValueCacheList self, short value) {
      return self.addShort(value);
   }

   static QueryValue addIntTo(ValueCacheList self, int value) {
      return self.addInt(value);
   }

   static QueryValue addLongTo(ValueCacheList self, long value) {
      return self.addLong(value);
   }

   static QueryValue addFloatTo(ValueCacheList self, float value) {
      return self.addFloat(value);
   }

   static QueryValue addDoubleTo(ValueCacheList self, double value) {
      return self.addDouble(value);
   }

   static QueryValue addBooleanTo(ValueCacheList self, boolean value) {
      return self.addBoolean(value);
   }

   static QueryValue addStringTo(ValueCacheList self, String value) {
      return self.addString(value);
   }

   static QueryValue addDateTo(ValueCacheList self, Date value) {
      return self.addDate(value);
   }

}
