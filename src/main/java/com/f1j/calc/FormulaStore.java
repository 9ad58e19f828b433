package com.f1j.calc;

/**
 * Keeps each distinct formula once, in hash buckets chained through FormulaToken.next, so cells
 * with equal formulas share one object. Formulas not marked used are dropped by purge.
 */
class FormulaStore extends Base {
   FormulaToken[] buckets = new FormulaToken[64];
   int bucketCount = 64;
   private int count;

   /** The stored formula equal to the given one, storing it when there is none. */
   FormulaToken intern(FormulaToken formula) {
      // The mask clears the sign bit so a negative hash still gives a slot from 0; a hash of -1
      // lands in slot 63 of 64.
      int slot = (formula.hashCode() & 0x7FFFFFFF) % this.bucketCount;
      for (FormulaToken f = this.buckets[slot]; f != null; f = f.next) {
         if (f.equals(formula)) {
            return f;
         }
      }
      formula.next = this.buckets[slot];
      this.buckets[slot] = formula;
      this.count++;
      // With more than two formulas a bucket on average the table doubles: the 129th formula in 64
      // buckets makes 128.
      if (this.count > this.bucketCount * 2) {
         grow();
      }
      return formula;
   }

   private void grow() {
      FormulaToken[] old = this.buckets;
      this.bucketCount *= 2;
      this.buckets = new FormulaToken[this.bucketCount];
      for (int i = 0; i < old.length; i++) {
         FormulaToken f = old[i];
         while (f != null) {
            // The successor is read before f is relinked into its new bucket, which overwrites
            // f.next.
            FormulaToken next = f.next;
            int slot = (f.hashCode() & 0x7FFFFFFF) % this.bucketCount;
            f.next = this.buckets[slot];
            this.buckets[slot] = f;
            f = next;
         }
      }
   }

   int size() {
      return this.count;
   }

   int count() {
      return this.count;
   }

   void clear() {
      // The table keeps its current bucket count; only the chains and the count are dropped.
      this.buckets = new FormulaToken[this.bucketCount];
      this.count = 0;
   }

   void markAllUnused() {
      for (int i = 0; i < this.bucketCount; i++) {
         for (FormulaToken f = this.buckets[i]; f != null; f = f.next) {
            f.used = false;
         }
      }
   }

   /** Drops the formulas not marked used since markAllUnused. */
   void purge() {
      for (int i = 0; i < this.bucketCount; i++) {
         FormulaToken kept = null;
         FormulaToken f = this.buckets[i];
         // Kept formulas are relinked in reverse order, and dropped ones get next cleared so they
         // hold no chain.
         while (f != null) {
            FormulaToken next = f.next;
            if (f.used) {
               f.next = kept;
               kept = f;
            } else {
               f.next = null;
               this.count--;
            }
            f = next;
         }
         this.buckets[i] = kept;
      }
   }
}
