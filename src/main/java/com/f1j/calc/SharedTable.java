package com.f1j.calc;

import com.quavivan.util.Element2;
import com.quavivan.util.IndexObj;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps equal objects once (intern) and numbers them in the order they came. Entries that are
 * IndexObj can be marked used; renumber gives the used ones consecutive indexes, as written to a
 * file.
 */
class SharedTable extends Base {
   /**
    * Maps each stored object to itself, so intern can hand back the stored one for an equal
    * object.
    */
   private final HashMap index = new HashMap();
   private final ArrayList entries = new ArrayList();

   /** The stored object equal to the given one; the given one is stored when there is none. */
   public Element2 intern(Element2 entry) {
      // Lookup goes by equals and hashCode, so an equal but distinct object gets the first one
      // stored.
      Element2 found = (Element2)this.index.get(entry);
      if (found != null) {
         return found;
      }
      this.index.put(entry, entry);
      this.entries.add(entry);
      return entry;
   }

   /** Adds the entry and returns its index. */
   public int add(Object entry) {
      // There is no check for an equal entry: it is appended again, and the index then maps to
      // this one.
      this.entries.add(entry);
      this.index.put(entry, entry);
      return this.entries.size() - 1;
   }

   public Object get(int i) {
      return this.entries.get(i);
   }

   public int getSize() {
      return this.entries.size();
   }

   public void clear() {
      this.entries.clear();
      this.index.clear();
   }

   /** Drops the entries from first on that are not marked used. */
   public void compact(int first) {
      // Walking from the end, a removal only shifts entries already visited. Entries that are not
      // IndexObj are always kept.
      for (int i = this.entries.size(); --i >= first; ) {
         Object entry = this.entries.get(i);
         if (entry instanceof IndexObj && !((IndexObj)entry).isNewIndexUsed()) {
            this.entries.remove(i);
            this.index.remove(entry);
         }
      }
   }

   /** Marks every entry unused. */
   public void clearUsage() {
      for (int i = 0; i < this.entries.size(); i++) {
         Object entry = this.entries.get(i);
         if (entry instanceof IndexObj) {
            ((IndexObj)entry).setNewIndexToUnused();
         }
      }
   }

   /** Numbers the used entries from first on, in order; returns how many are used. */
   public int renumber(int first) {
      // Unused entries and those that are not IndexObj keep their old index: used, unused, used
      // from 5 get 5 and 6, and 2 is returned.
      int next = first;
      for (int i = 0; i < this.entries.size(); i++) {
         Object entry = this.entries.get(i);
         if (entry instanceof IndexObj && ((IndexObj)entry).isNewIndexUsed()) {
            ((IndexObj)entry).setNewIndex(next++);
         }
      }
      return next - first;
   }
}
