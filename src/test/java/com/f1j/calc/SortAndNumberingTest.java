/*
 * Checks two helpers: Sorter.shellSort orders only the first count values of a CellValue array,
 * either way, leaving later ones in place; SharedTable interns entries, renumbers those marked
 * used from a base, and compacts down to them.
 */
package com.f1j.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quavivan.util.CellValue;
import com.quavivan.util.IndexObj;

import org.junit.Test;

public class SortAndNumberingTest {
   private static CellValue[] values(double... numbers) {
      CellValue[] cells = new CellValue[numbers.length];
      for (int i = 0; i < numbers.length; i++) {
         cells[i] = new CellValue((byte)1, numbers[i]);
      }
      return cells;
   }

   @Test
   public void sortsOnlyTheCountedValuesInEitherDirection() {
      CellValue[] cells = values(5, 1, 4, 2, 3, 0);
      // A count of 5 leaves the trailing 0.0 out of both sorts, so it stays last.
      Sorter.shellSort(cells, 5, false);
      assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 0.0]", numbers(cells));
      Sorter.shellSort(cells, 5, true);
      assertEquals("[5.0, 4.0, 3.0, 2.0, 1.0, 0.0]", numbers(cells));
   }

   @Test
   public void internKeepsEqualEntriesOnceAndRenumberCountsUsedOnes() {
      SharedTable table = new SharedTable();
      IndexObj a = new IndexObj();
      IndexObj b = new IndexObj();
      IndexObj c = new IndexObj();
      table.add(a);
      table.add(b);
      table.add(c);
      assertSame(b, table.intern(b));
      table.clearUsage();
      a.setNewIndexToUsed();
      c.setNewIndexToUsed();
      // After clearUsage only a and c are marked, so two are numbered from 5 in table order and b
      // is skipped.
      assertEquals(2, table.renumber(5));
      assertEquals(5, a.getNewIndex());
      assertEquals(6, c.getNewIndex());
      table.clearUsage();
      c.setNewIndexToUsed();
      // Only c is marked now, so compacting keeps it alone at index 0.
      table.compact(0);
      assertEquals(1, table.getSize());
      assertSame(c, table.get(0));
   }

   /**
    * Writes each double's default text, such as 1.0, with ", " only between elements.
    */
   private static String numbers(CellValue[] cells) {
      StringBuffer text = new StringBuffer("[");
      for (int i = 0; i < cells.length; i++) {
         text.append(i > 0 ? ", " : "").append(cells[i].number);
      }
      return text.append(']').toString();
   }
}
