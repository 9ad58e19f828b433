package com.f1j.calc;

import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.CellValue;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;

/**
 * The values of one database row across its columns, ordered value by value, so an advanced
 * filter that extracts unique records can tell repeated rows (ExtractResultMatrix).
 */
public class RowKey extends Obj {
   final SheetImpl sheet;
   final int row;
   final int colStart;
   final int colEnd;

   public RowKey(SheetImpl sheet, int row, int colStart, int colEnd) {
      this.sheet = sheet;
      this.row = row;
      this.colStart = colStart;
      this.colEnd = colEnd;
   }

   public int compare(Copyable other) {
      RowKey key = (RowKey)other;
      for (int c = this.colStart; c <= this.colEnd; c++) {
         CellValue a = this.sheet.getCell(this.row, c);
         // The other key is read at the same offset from its own colStart, so rows in different
         // columns compare column by column.
         CellValue b = key.sheet.getCell(key.row, key.colStart + (c - this.colStart));
         // An empty cell sorts before any value, and two empty cells count as equal.
         if (a == null || b == null) {
            if (a != b) {
               return a == null ? -1 : 1;
            }
            continue;
         }
         int order = a.compareValue(b);
         if (order != 0) {
            return order;
         }
      }
      return 0;
   }
}
