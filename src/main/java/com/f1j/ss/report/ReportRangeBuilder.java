package com.f1j.ss.report;

import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.wizard.Style;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.paint.FontFormat;
import com.quavivan.util.F1Exception;

import java.util.ArrayList;

/**
 * Lays out the bands of a report range from its grouping, at the top left cell of the range: a
 * row of field labels for the report level, a row per group holding the group's field, and a
 * detail row holding the fields. Footers start out empty.
 */
public class ReportRangeBuilder {
   private final BookImpl book;
   private final ReportRange range;
   private String[] fieldNames;

   public ReportRangeBuilder(BookImpl book, ReportRange range) {
      this.book = book;
      this.range = range;
   }

   /**
    * Shows only the named fields, in this order; null shows every field of the query.
    */
   void setFields(String[] names) {
      fieldNames = names;
   }

   public void build() throws F1Exception {
      ReportRangeImpl report = (ReportRangeImpl) range;
      report.bindFields();
      FieldSet.FieldBinding[] fields = getFields(report.getQuerySource().getFieldSet());
      // At least one column, so col2 >= col1 even when the query shows no field. Example: col1 = 3
      // with 0 fields gives col2 = 3; with 4 fields it gives col2 = 6.
      int fieldCount = Math.max(1, fields.length);
      ReportBandSet bands = report.getBands();
      SheetImpl sheet = bands.getSheet();
      CellRange origin = range.getRange();
      // Each band takes one row, so band i lands on the range's top row plus i.
      int row = origin.getRow1();
      int col1 = origin.getCol1();
      int col2 = col1 + fieldCount - 1;

      // endEdit runs in the finally block, so the band set leaves edit mode even when a sheet
      // write throws.
      bands.beginEdit();
      try {
         CellRange old = bands.getBounds(new CellRange());
         // The old layout is cleared only when bands existed and their bounds are not empty.
         if (bands.getBandCount() > 0 && !old.isEmpty()) {
            sheet.clearRange(old.getRow1(), old.getCol1(), old.getRow2(), old.getCol2(), (short) 2);
         }
         // Bands are rebuilt from the grouping chain before layout; their order decides the rows.
         bands.rebuild(report.getGrouping().getRoot());
         for (int i = 0, n = bands.getCount(); i < n; ++i) {
            BandSpec spec = bands.getBandSpec(i);
            ReportChainNode node = spec.getNode();
            spec.setRangeBounds(row, col1, row, col2);
            // The report level gets the field names as plain text labels, the detail a [field]
            // formula per field, and a group one formula for its key in the key's column.
            if (node.isRoot()) {
               for (int f = 0; f < fields.length; ++f) {
                  sheet.setText(row, col1 + f, fields[f].getFieldName());
               }
            } else if (node.isDetail()) {
               for (int f = 0; f < fields.length; ++f) {
                  sheet.setFormula(row, col1 + f, "[" + fields[f].getFieldName() + "]");
               }
            } else {
               GroupingModelInfo.GroupInfo info = node.getGroupInfo();
               // A key that is not among the fields shown goes to col1, because indexOf gives 0
               // for it.
               sheet.setFormula(row, col1 + indexOf(fields, info.getKeyName()), "[" + info.getKeyName() + "]");
            }
            ++row;
         }
      } finally {
         bands.endEdit();
      }
      book.notifyPrintRange(range);
   }

   private FieldSet.FieldBinding[] getFields(FieldSet fieldSet) {
      ArrayList list = new ArrayList();
      // With null, every field is taken in query order. Otherwise the names keep their given
      // order, and names the field set does not find are dropped.
      if (fieldNames == null) {
         for (int i = 0, n = fieldSet.getFieldCount(); i < n; ++i) {
            list.add(fieldSet.getBinding(i));
         }
      } else {
         for (int i = 0; i < fieldNames.length; ++i) {
            FieldSet.FieldBinding binding = fieldSet.findField(fieldNames[i]);
            if (binding != null) {
               list.add(binding);
            }
         }
      }
      return (FieldSet.FieldBinding[]) list.toArray(new FieldSet.FieldBinding[list.size()]);
   }

   /**
    * The column of the field among the fields shown; the first column when it is not shown.
    */
   private static int indexOf(FieldSet.FieldBinding[] fields, String fieldName) {
      for (int i = 0; i < fields.length; ++i) {
         // Field names match ignoring case.
         if (fields[i].getFieldName().equalsIgnoreCase(fieldName)) {
            return i;
         }
      }
      return 0;
   }

   /**
    * Gives the bands the fonts of the style: the report level its range header and footer
    * formats, each group its group formats by depth, the detail its detail formats.
    */
   void applyStyle(Style style) throws F1Exception {
      ReportBandSet bands = range.getBands();
      SheetImpl sheet = bands.getSheet();
      // Only group bands advance depth, in band order, so the first group band is styled at depth
      // 0. The report and detail bands leave it unchanged.
      int depth = 0;
      for (int i = 0, n = bands.getCount(); i < n; ++i) {
         BandSpec spec = bands.getBandSpec(i);
         // A band with no header or footer passes null, and applyFormats then skips it.
         CellRange header = spec.hasHeader() ? spec.getHeaderRange() : null;
         CellRange footer = spec.hasFooter() ? spec.getFooterRange() : null;
         if (spec.isReportLevel()) {
            // Row formats go first and cell formats second, each reading the cells' current
            // format. So for a font part given in both, the cell format wins.
            applyFormats(sheet, header, style.getRangeHeaderRowFormats());
            applyFormats(sheet, header, style.getRangeHeaderCellFormats());
            applyFormats(sheet, footer, style.getRangeFooterRowFormats());
            applyFormats(sheet, footer, style.getRangeFooterCellFormats());
         } else if (spec.isDetail()) {
            applyFormats(sheet, header, style.getDetailRowFormats());
            applyFormats(sheet, header, style.getDetailCellFormats());
         } else {
            applyFormats(sheet, header, style.getGroupHeaderRowFormats(depth));
            applyFormats(sheet, header, style.getGroupHeaderCellFormats(depth));
            applyFormats(sheet, footer, style.getGroupFooterRowFormats(depth));
            applyFormats(sheet, footer, style.getGroupFooterCellFormats(depth));
            ++depth;
         }
      }
   }

   /**
    * Sets the font parts (font, font-size, font-bold, font-italic) of the name/value pairs on the
    * cells.
    */
   private static void applyFormats(SheetImpl sheet, CellRange cells, String[][] formats) throws F1Exception {
      // Nothing happens when there is no range or there are no pairs.
      if (cells == null || formats == null || formats.length == 0) {
         return;
      }
      // getCellFormat takes row1, row2, col1, col2, while setCellFormats below takes row1, col1,
      // row2, col2.
      CellFormat format = sheet.getCellFormat(cells.getRow1(), cells.getRow2(), cells.getCol1(), cells.getCol2());
      FontFormat font = format.font();
      for (int i = 0; i < formats.length; ++i) {
         // Each pair is a name and a value. Names other than the four font parts are ignored.
         String key = formats[i][0];
         String value = formats[i][1];
         if ("font".equals(key)) {
            font.setName(value);
         } else if ("font-size".equals(key)) {
            // A size that is not a number throws NumberFormatException and stops the styling.
            font.setSizePoints(Double.parseDouble(value));
         } else if ("font-bold".equals(key)) {
            // Any value other than "true", in any case, gives false.
            font.setBold(Boolean.valueOf(value).booleanValue());
         } else if ("font-italic".equals(key)) {
            font.setItalic(Boolean.valueOf(value).booleanValue());
         }
      }
      format.setCellFormats(sheet, cells.getRow1(), cells.getCol1(), cells.getRow2(), cells.getCol2());
   }
}
