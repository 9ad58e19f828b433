package com.f1j.ss.report;

import com.f1j.data.query.GroupingModelInfo;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;

/**
 * Lays out the bands of a report range from its grouping, at the top left cell of the range: a
 * row of field labels for the report level, a row per group holding the group's field, and a
 * detail row holding every field. Footers start out empty.
 */
public class ReportRangeBuilder {
   private final BookImpl book;
   private final ReportRange range;

   public ReportRangeBuilder(BookImpl book, ReportRange range) {
      this.book = book;
      this.range = range;
   }

   public void build() throws F1Exception {
      ReportRangeImpl report = (ReportRangeImpl) range;
      report.bindFields();
      FieldSet fields = report.getQuerySource().getFieldSet();
      int fieldCount = Math.max(1, fields.getFieldCount());
      ReportBandSet bands = report.getBands();
      SheetImpl sheet = bands.getSheet();
      CellRange origin = range.getRange();
      int row = origin.getRow1();
      int col1 = origin.getCol1();
      int col2 = col1 + fieldCount - 1;

      bands.beginEdit();
      try {
         CellRange old = bands.getBounds(new CellRange());
         if (bands.getBandCount() > 0 && !old.isEmpty()) {
            sheet.clearRange(old.getRow1(), old.getCol1(), old.getRow2(), old.getCol2(), (short) 2);
         }
         bands.rebuild(report.getGrouping().getRoot());
         for (int i = 0, n = bands.getCount(); i < n; ++i) {
            BandSpec spec = bands.getBandSpec(i);
            ReportChainNode node = spec.getNode();
            spec.setRangeBounds(row, col1, row, col2);
            if (node.isRoot()) {
               for (int f = 0; f < fields.getFieldCount(); ++f) {
                  sheet.setText(row, col1 + f, fields.getBinding(f).getFieldName());
               }
            } else if (node.isDetail()) {
               for (int f = 0; f < fields.getFieldCount(); ++f) {
                  sheet.setFormula(row, col1 + f, fields.getBinding(f).getFieldName());
               }
            } else {
               GroupingModelInfo.GroupInfo info = node.getGroupInfo();
               FieldSet.FieldBinding key = fields.findField(info.getKeyName());
               int f = key == null ? 0 : indexOf(fields, key);
               sheet.setFormula(row, col1 + f, info.getKeyName());
            }
            ++row;
         }
      } finally {
         bands.endEdit();
      }
      book.notifyPrintRange(range);
   }

   private static int indexOf(FieldSet fields, FieldSet.FieldBinding binding) {
      for (int i = 0, n = fields.getFieldCount(); i < n; ++i) {
         if (fields.getBinding(i) == binding) {
            return i;
         }
      }
      return 0;
   }
}
