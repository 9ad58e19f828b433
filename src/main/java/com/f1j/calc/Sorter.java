package com.f1j.calc;

import com.quavivan.util.CellValue;

/**
 * Shell sort of cell values by their numbers.
 */
final class Sorter {
   /**
    * Only static methods; no instances.
    */
   private Sorter() {
   }

   /** Sorts the first count values ascending, or descending when descending is set. */
   static void shellSort(CellValue[] values, int count, boolean descending) {
      // Gaps halve from count/2 down to 1; a count of 0 or 1 leaves the array as it is. Equal
      // numbers may change order.
      for (int gap = count / 2; gap > 0; gap /= 2) {
         for (int i = gap; i < count; i++) {
            CellValue value = values[i];
            int j = i;
            // Only number is compared, so the first count entries must be non-null.
            while (j >= gap && (descending ? values[j - gap].number < value.number : values[j - gap].number > value.number)) {
               values[j] = values[j - gap];
               j -= gap;
            }
            values[j] = value;
         }
      }
   }
}
