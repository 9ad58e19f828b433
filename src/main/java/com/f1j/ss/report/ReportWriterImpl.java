/*
 * Collects the wizard's choices through the Definition and Presentation objects it hands out, then
 * turns them into a report range in build. build first applies a grouping model to the range and
 * has a ReportRangeBuilder lay out the bands from it. Only then does it set number formats and
 * footer aggregates on the detail band that was laid out, and finally fonts from the named style.
 * Every setter must be called before build, which reads the collected lists and maps once.
 */
package com.f1j.ss.report;

import com.f1j.data.ReportWriter;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.SortingModel;
import com.f1j.data.wizard.Style;
import com.f1j.data.wizard.StyleLayoutCatalog;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes the report the wizard defined into a report range: the dimensions become the groups
 * (sorted by their breaks), the other breaks the detail sort, the fields the detail row, the
 * measure formats the number formats of their detail cells, the measure aggregates the footers of
 * the groups and the report, and the style the fonts of the bands.
 */
public class ReportWriterImpl implements ReportWriter {
   private final Group group;
   private final ReportRange range;
   private final DefinitionImpl definition = new DefinitionImpl();
   private final PresentationImpl presentation = new PresentationImpl();

   public ReportWriterImpl(Group group, ReportRange range) {
      this.group = group;
      this.range = range;
   }

   public Definition getDefinition() {
      return definition;
   }

   public Presentation getPresentation() {
      return presentation;
   }

   public void build() throws F1Exception {
      // Each dimension becomes a group in the order it was added, so the first dimension is the
      // outermost group.
      GroupingModelInfoImpl info = new GroupingModelInfoImpl();
      for (int i = 0; i < definition.dimensions.size(); ++i) {
         String field = (String) definition.dimensions.get(i);
         info.add(new GroupingModelInfoImpl.GroupInfoImpl(field, definition.sortTypeOf(field)));
      }
      SortingModel detailSort = new SortingModel();
      // Breaks come out in the order they were first added; those on dimensions already sort their
      // groups, so only the rest form the detail sort.
      for (Object key : definition.breaks.keySet()) {
         if (!definition.dimensions.contains(key)) {
            detailSort.add((String) key, definition.sortTypeOf((String) key));
         }
      }
      info.applyDetailSortingModelInfo(detailSort);
      // The grouping must be on the range before the builder runs, because the builder rebuilds
      // the bands from the grouping's root.
      range.getGroupingModelInfoModifier().applyGroupingModelInfo(info);

      BookImpl book = (BookImpl) range.getSheet().getBook();
      ReportRangeBuilder builder = new ReportRangeBuilder(book, range);
      // An empty field list passes null, which makes the builder show every field of the query.
      builder.setFields(definition.fields.isEmpty() ? null
            : (String[]) definition.fields.toArray(new String[definition.fields.size()]));
      builder.build();
      // Formats and totals come after build, since both read the detail band range that build lays
      // out.
      applyMeasureFormats();
      applyMeasureTotals();
      if (presentation.style != null) {
         // An unknown style name yields null and leaves the fonts as they are.
         Style style = new StyleLayoutCatalog(null, group).findStyle(presentation.style);
         if (style != null) {
            builder.applyStyle(style);
         }
      }
   }

   /**
    * A measure with a format gives it to its cell of the detail band.
    */
   private void applyMeasureFormats() throws F1Exception {
      BandSpec detail = range.getBands().getDataBand();
      if (detail == null || !detail.hasRange()) {
         return;
      }
      CellRange cells = detail.getBandRange();
      SheetImpl sheet = detail.getSheet();
      // Field position i is taken as the column offset from the detail band's first column, so the
      // third field formats column col1 + 2; fields past the band's last column are skipped.
      for (int i = 0; i < definition.fields.size(); ++i) {
         MeasureImpl measure = (MeasureImpl) definition.measures.get(definition.fields.get(i));
         if (measure != null && measure.format != null && cells.getCol1() + i <= cells.getCol2()) {
            sheet.setFormat(cells.getRow1(), cells.getCol1() + i, false, measure.format, group.getBasicLocaleInfo());
         }
      }
   }

   /**
    * A measure with an aggregate type (1 sum, 2 average, 3 minimum, 4 maximum, 5 count, as the
    * query designer's fields have them) gives each group, from the innermost out, and the report a
    * footer row below the bands, where the measure's column aggregates its detail cell.
    */
   private void applyMeasureTotals() throws F1Exception {
      ReportBandSet bands = range.getBands();
      BandSpec detail = bands.getDataBand();
      if (detail == null || !detail.hasRange()) {
         return;
      }
      CellRange cells = detail.getBandRange();
      SheetImpl sheet = detail.getSheet();
      int row = cells.getRow2();
      // Levels run from bands.getCount() - 2 down to 0. With two groups there are four bands and
      // detail row R, so footers go to levels 2, 1 and 0 at rows R + 1, R + 2 and R + 3.
      for (int level = bands.getCount() - 2; level >= 0; --level) {
         boolean total = false;
         for (int i = 0; i < definition.fields.size() && cells.getCol1() + i <= cells.getCol2(); ++i) {
            MeasureImpl measure = (MeasureImpl) definition.measures.get(definition.fields.get(i));
            // Type 0, the default of a new measure, and any type at or beyond the table's length
            // write no total.
            if (measure != null && measure.aggregateType > 0 && measure.aggregateType < AGGREGATES.length) {
               TextBuffer cell = new TextBuffer();
               RangeReferenceFormatter.format(cells.getRow1(), cells.getCol1() + i, false, false, cell);
               sheet.setFormula(row + 1, cells.getCol1() + i, AGGREGATES[measure.aggregateType] + "(" + cell + ")");
               total = true;
            }
         }
         // The measures checked are the same at every level, so either every level gets a footer
         // row or none does.
         if (!total) {
            return;
         }
         // row is advanced here, so the next level's formulas land one row lower.
         bands.getBandSpec(level).getFooter().setRangeBounds(++row, cells.getCol1(), row, cells.getCol2());
      }
   }

   /**
    * Indexed by aggregate type; slot 0 is null because type 0 means no aggregate.
    */
   private static final String[] AGGREGATES = { null, "SUM", "AVERAGE", "MIN", "MAX", "COUNT" };

   private class DefinitionImpl implements Definition {
      QueryMetaData metaData;
      String[] valueFormats;
      final ArrayList fields = new ArrayList();
      final ArrayList dimensions = new ArrayList();
      /**
       * Keeps first-insertion order, so the detail sort follows the order in which breaks were
       * first added; a repeated break replaces the sort type without moving the field.
       */
      final Map breaks = new LinkedHashMap();
      final Map measures = new HashMap();
      boolean ascending = true;

      public void setMetaData(QueryMetaData metaData, String[] valueFormats) {
         this.metaData = metaData;
         this.valueFormats = valueFormats;
      }

      public void addField(String field) {
         // Duplicates are ignored, so a field keeps one column at its first position.
         if (!fields.contains(field)) {
            fields.add(field);
         }
      }

      public void addDimension(String field) {
         if (!dimensions.contains(field)) {
            dimensions.add(field);
         }
      }

      public void addBreak(String field, int sortType) {
         breaks.put(field, ESortType.getSortType(sortType));
      }

      public Measure getMeasure(String field) {
         // Created on demand: asking for a measure registers it, with aggregate type 0 and no
         // format until they are set.
         MeasureImpl measure = (MeasureImpl) measures.get(field);
         if (measure == null) {
            measure = new MeasureImpl();
            measures.put(field, measure);
         }
         return measure;
      }

      public void setAscending(boolean ascending) {
         this.ascending = ascending;
      }

      /**
       * The sort of the field's break; without a break, the report's direction.
       */
      ESortType sortTypeOf(String field) {
         ESortType type = (ESortType) breaks.get(field);
         if (type == null) {
            type = ascending ? ESortType.Ascending : ESortType.Descending;
         }
         return type;
      }
   }

   private static class MeasureImpl implements Measure {
      int aggregateType;
      String format;

      public void setAggregateType(int type) {
         aggregateType = type;
      }

      public void setFormat(String format) {
         this.format = format;
      }
   }

   private static class PresentationImpl implements Presentation {
      String layout;
      String style;

      public void setLayout(String layout) {
         this.layout = layout;
      }

      public void setStyle(String style) {
         this.style = style;
      }
   }
}
