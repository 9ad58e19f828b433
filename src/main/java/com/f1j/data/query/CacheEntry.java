/*
 * Pairs a cached QueryValue with an int stamp, so that ValueCacheList can keep its entries ordered
 * by value and choose which one to reuse by stamp. compareWith compares the values only and
 * ignores both the stamp and the GroupCell argument. The static accessors let the rest of the
 * package use the private getters and setters.
 */
package com.f1j.data.query;

import com.quavivan.util.Copyable;
import com.quavivan.util.GroupCell;
import com.quavivan.util.Obj;

class CacheEntry extends Obj {

   private QueryValue value;
   private int stamp;

   CacheEntry(QueryValue value, int stamp) {
      this.value = value;
      this.stamp = stamp;
   }

   private void setValue(QueryValue value) {
      this.value = value;
   }

   private QueryValue getValue() {
      return this.value;
   }

   @Override
   public final int compareWith(Copyable cell, GroupCell gc) {
      // The argument must be a CacheEntry, or the cast fails.
      return this.value.compareWith(((CacheEntry)cell).getValue());
   }

   private final int getStamp() {
      return this.stamp;
   }

   private final void setStamp(int stamp) {
      this.stamp = stamp;
   }

   static void setValueOf(CacheEntry self, QueryValue value) {
      self.setValue(value);
   }

   static int getStampOf(CacheEntry self) {
      return self.getStamp();
   }

   static void setStampOf(CacheEntry self, int stamp) {
      self.setStamp(stamp);
   }

   static QueryValue getValueOf(CacheEntry self) {
      return self.getValue();
   }

}
