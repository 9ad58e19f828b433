package com.f1j.ss.report;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;

/**
 * Draws the lines of a report's design: a border code's kind says whether the line runs along
 * rows (2: a horizontal line over each row of the block) or along columns (1: a vertical line
 * left of each column); a data region border outlines the block on those two sides instead.
 */
public class ReportFormatter {
   /** the thin line style */
   private static final short THIN = 1;

   private final SheetImpl sheet;

   public ReportFormatter(SheetImpl sheet) {
      this.sheet = sheet;
   }

   /** A line before each row (kind 2) or each column (kind 1) of the block. */
   public void applyBorder(int row1, int col1, int row2, int col2, short border) throws F1Exception {
      CellFormat format = new CellFormat((BookImpl) sheet.getBook());
      if (kindOf(border) == 2) {
         format.setTopBorder(THIN);
         // The inside line is set only when the block has more than one row, since a single row
         // has no inside edge.
         if (row2 > row1) {
            format.setHorizontalInsideBorder(THIN);
         }
      } else {
         format.setLeftBorder(THIN);
         // The inside line is set only when the block spans more than one column.
         if (col2 > col1) {
            format.setVerticalInsideBorder(THIN);
         }
      }
      format.setCellFormats(sheet, row1, col1, row2, col2);
   }

   /** Lines above and below the block (kind 2), or left and right of it (kind 1). */
   public void applyDataRegionBorder(int row1, int col1, int row2, int col2, short border) throws F1Exception {
      CellFormat format = new CellFormat((BookImpl) sheet.getBook());
      // Unlike applyBorder, no inside lines are set, so only the outline of the block is drawn.
      if (kindOf(border) == 2) {
         format.setTopBorder(THIN);
         format.setBottomBorder(THIN);
      } else {
         format.setLeftBorder(THIN);
         format.setRightBorder(THIN);
      }
      format.setCellFormats(sheet, row1, col1, row2, col2);
   }

   /** The kind is in the bits beside the side bits 0x70. */
   private static int kindOf(short border) {
      // Clears bits 0x70 and keeps the rest. Example: 0x12 & ~0x70 = 0x02, the row kind. Any
      // result other than 2 takes the column branch in both apply methods.
      return border & ~0x70;
   }
}
