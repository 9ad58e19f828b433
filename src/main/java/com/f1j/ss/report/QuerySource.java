package com.f1j.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeImpl;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.Group;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * What the bands of a report read from: the report range with its query, the query's fields as
 * formula tokens, the band names, and the listeners told when the range changes size.
 */
public class QuerySource {

   /**
    * Told when the cells a data range covers change.
    */
   public interface RangeListener extends EventListener {
      void dataRangeChanged(DataRange range);
   }

   public static class Notifier {
      private final ArrayList listeners = new ArrayList();

      public void addListener(RangeListener listener) {
         // A listener is kept once however often it is added, so it is told once per change.
         if (!listeners.contains(listener)) {
            listeners.add(listener);
         }
      }

      public void removeListener(RangeListener listener) {
         listeners.remove(listener);
      }

      public void dataRangeChanged(DataRange range) {
         // Iterates over a copy, so a listener may add or remove listeners while being told
         // without disturbing this loop.
         Object[] targets = listeners.toArray();
         for (int i = 0; i < targets.length; ++i) {
            ((RangeListener) targets[i]).dataRangeChanged(range);
         }
      }
   }

   private final ReportRange range;
   private final FieldSet fieldSet;
   private final RangeName.Table rangeNames = new RangeName.Table();
   private final Notifier notifier = new Notifier();

   public QuerySource(ReportRange range, Group group) {
      this.range = range;
      this.fieldSet = new FieldSet(group, range.getName());
   }

   public ReportRange getReportRange() {
      return range;
   }

   public DataRange getDataRange() {
      return range;
   }

   public DataRangeImpl getDataRangeImpl() {
      // Throws ClassCastException unless the report range is also a DataRangeImpl.
      return (DataRangeImpl) range;
   }

   public SheetImpl getSheet() {
      return (SheetImpl) range.getSheet();
   }

   public BookImpl getBook() {
      return (BookImpl) getSheet().getBook();
   }

   public Group getGroup() {
      return getBook().getGroup();
   }

   public FieldSet getFieldSet() {
      return fieldSet;
   }

   RangeName.Table getRangeNames() {
      return rangeNames;
   }

   public Notifier getNotifier() {
      return notifier;
   }

   /**
    * The bands, which place the report's cells.
    */
   public ReportBandSet getLayout() {
      return range.getBands();
   }

   /**
    * True when the band cells are kept on a sheet of their own, not on the report's sheet.
    */
   public boolean usesBandSheet() {
      // Identity test: the band set falls back to the report's sheet when no sheet of its own is
      // set, which makes this false.
      return range.getBands().getSheet() != getSheet();
   }

   /**
    * Visits the cells of the report's design, row by row.
    */
   public boolean accept(CellVisitor visitor) {
      // Walks the sheet holding the band cells over the bounds all bands cover.
      return new SheetCellIterator(range.getBands().getSheet(), range.getDefinition().getRange()).forEachCell(visitor);
   }
}
