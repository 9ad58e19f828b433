package com.f1j.ss.report;

import com.f1j.data.DataRangeImpl;
import com.f1j.data.XslDocument;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.RowListener;
import com.f1j.data.query.SortingModel;
import com.f1j.data.query.SortingModelImpl;
import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.CellRecordArray;
import com.f1j.spreadsheet.FieldSource;
import com.f1j.spreadsheet.FormulaEngine;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.spreadsheet.RecordWriter;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;
import com.f1j.ss.report.xml.XmlReportSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A data range that is a report. Besides the range it keeps the report's grouping chain, the
 * bands laid out for it, the query source the bands read from, and the report's mode and style
 * options.
 */
public class ReportRangeImpl extends DataRangeImpl implements ReportRange, RowListener {
   private final ReportGrouping grouping;
   private final QuerySource querySource;
   private final ReportBandSet bands;
   private final ReportBandSheet definition;
   private XslDocument formatDocument;
   private boolean running;
   private boolean customStyle;
   private boolean styleModified;
   private boolean useXslt;
   private boolean xsltPending;
   private boolean populateOnOpen;
   private FieldSource fieldSource;
   private FieldSource groupingSource;
   private FieldSource virtualNameSource;
   /** the group engine of the refresh being written; null between refreshes */
   private ReportGroup run;
   /** the rows of the refresh, run through the group engine in the groups' order when it closes */
   private final ArrayList rows = new ArrayList();
   /** the band cells as designed, kept while the range shows a run; null in design mode */
   private SheetImpl design;
   private XmlReportSource reportXml;

   public ReportRangeImpl(SheetImpl sheet, String name, int row1, int col1, int row2, int col2) throws F1Exception {
      super(sheet, name, row1, col1, row2, col2);
      Group group = ((BookImpl) sheet.getBook()).getGroup();
      grouping = new ReportGrouping(group, name);
      querySource = new QuerySource(this, group);
      bands = new ReportBandSet(this);
      definition = new ReportBandSheet(this, bands);
      // A new grouping holds only the root and the detail, so this gives the bands of an ungrouped
      // report.
      bands.rebuild(grouping.getRoot());
      ((BookImpl) sheet.getBook()).addReportRangeNotify(this);
   }

   public boolean isReportRange() {
      return true;
   }

   /**
    * Design mode shows the bands again, as they were laid out before the report ran.
    */
   public void invokeDesignMode() {
      // Only while a run is shown. design is cleared afterwards, so a second call does nothing.
      if (design != null) {
         showDesign();
         design = null;
         recalculate();
      }
   }

   /**
    * The cells were written past the formula engine: what depends on them is calculated again.
    */
   private void recalculate() {
      BookImpl book = (BookImpl) getSheet().getBook();
      book.forceRecalc();
      book.checkRecalc();
   }

   /**
    * Clears what the report wrote and puts the band cells and their conditional formats back;
    * what the run pushed down (insert modes 1 and 2) moves back up under the bands.
    */
   private void showDesign() {
      CellRange range = getRange();
      CellRange bounds = bands.getBounds(new CellRange());
      // Conditional formats are removed from the whole range here; copyBand puts back the designed
      // ones.
      getSheet().setConditionalFormats(null, new AreaRef[] { new AreaRef(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2()) });
      try {
         getSheet().clearRange(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), (short) 3);
         // This moves up only what the run pushed down below the bands, and never in insert mode
         // 3. Mode 2 moves whole rows; other modes move only the range's columns. Example: bands
         // end at row 9 and the run ended at row 29, so rows from 30 move up by 20, to row 10.
         if (range.getRow2() > bounds.getRow2() && getInsertMode() != 3) {
            boolean rows = getInsertMode() == 2;
            getSheet().shiftCells(range.getRow2() + 1, rows ? 0 : range.getCol1(), SheetImpl.MAX_ROW, rows ? SheetImpl.MAX_COL : range.getCol2(),
                  bounds.getRow2() - range.getRow2(), 0, false, true, true, 0);
         }
      } catch (F1Exception e) {
      }
      // The range shrinks back to the band bounds before the copy, so only the band block is
      // restored. design must be non-null here.
      range.set(bounds);
      copyBand(design, getSheet(), range);
   }

   /**
    * Copies the cells of the block, formulas as they are, and their conditional formats.
    */
   private static void copyBand(SheetImpl from, SheetImpl to, CellRange block) {
      for (int row = block.getRow1(); row <= block.getRow2(); ++row) {
         // A missing source cell clears the target slot, so cells written since the design was
         // taken do not survive.
         CellRecordArray cells = to.ensureRowCells(row);
         for (int col = block.getCol1(); col <= block.getCol2(); ++col) {
            CellRecord cell = from.getCell(row, col);
            cells.ensureCellSlot(col);
            cells.setCell(col, cell == null ? null : (CellRecord) cell.clone(new BookCopyOptions(to, from)));
            if (cell != null) {
               // The clone is placed at the same row and column it had in the source sheet.
               cells.getCell(col).setPosition(row, col);
            }
            to.setConditionalFormats(from.getConditionalFormats(row, col), row, col);
         }
      }
   }

   /**
    * A row of the query's refresh, kept until the refresh is over.
    */
   public void onRow(QueryRow2 row) throws F1Exception {
      // Rows are only collected here, because they must be sorted by the groups before the group
      // engine sees any of them.
      rows.add(row);
   }

   /**
    * The refresh is over: the rows, sorted by the groups (outer first) and the detail sort, go
    * through the group engine, whose sections write the bands of the groups that open and close;
    * then the range takes the rows written.
    */
   public void onClose() throws F1Exception {
      try {
         startReport();
         GroupingModelInfo info = grouping.getGroupingModelInfo();
         SortingModel sort = new SortingModel();
         // The sort keys run outer group first and the detail sort last, so rows with equal group
         // keys lie together. Collections.sort is stable, so fully equal rows keep query order.
         for (int i = 0; i < info.getGroupCount(); ++i) {
            sort.add(info.getGroupInfo(i).getSortInfo());
         }
         sort.add(info.getDetailSortingModelInfo());
         Collections.sort(rows, new SortingModelImpl(querySource.getGroup(), sort).getComparator());
         for (int i = 0; i < rows.size(); ++i) {
            run.onRow((QueryRow2) rows.get(i));
         }
         run.onClose();
      } finally {
         rows.clear();
         for (int i = 0, n = bands.getCount(); i < n; ++i) {
            bands.getBandSpec(i).getNode().setSection(null);
         }
         run = null;
         // endRange is called only when startReport got as far as setting running, which it does
         // right before startRange.
         boolean started = running;
         running = false;
         if (started)
            endRange();
         recalculate();
      }
   }

   /**
    * Binds the query's fields, builds a section per band level (its header and footer cells, and
    * its element of the report's XML) and gives each level's node its section.
    */
   private void startReport() throws F1Exception {
      bindFields();
      // On the first run, the band cells are saved to design and the range is set to the band
      // bounds. Later runs restore the design first, which clears the output of the run before.
      if (design == null) {
         design = new SheetImpl((BookImpl) getSheet().getBook(), getSheet().index, true);
         design.initialize(true);
         getRange().set(bands.getBounds(new CellRange()));
         copyBand(getSheet(), design, getRange());
      } else {
         showDesign();
      }
      // each cell of the detail band keeps the cells it is written to, which footers sum up
      HashMap detailCells = new HashMap();
      BandSpec detail = bands.getDataBand();
      // No entries are added when the detail band has no range. The key is the cell's reference
      // text.
      for (int row = detail.getBandRange().getRow1(); detail.hasRange() && row <= detail.getBandRange().getRow2(); ++row) {
         for (int col = detail.getBandRange().getCol1(); col <= detail.getBandRange().getCol2(); ++col) {
            TextBuffer key = new TextBuffer(10);
            RangeReferenceFormatter.format(row, col, false, false, key);
            detailCells.put(key.toString(), Collections.singletonList(new ReportSelectionHolder(getSheet())));
         }
      }
      try {
         // Each run gets a new empty document. A parser configuration failure is thrown as an
         // F1Exception.
         reportXml = new XmlReportSource(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument(),
               querySource.getFieldSet(), getName());
      } catch (javax.xml.parsers.ParserConfigurationException e) {
         throw new F1Exception(e);
      }
      // Set before startRange so that onClose's finally block knows to call endRange.
      running = true;
      startRange();
      // The builder makes one section per level, in the order of the levels' bands.
      Iterator sections = new ReportTreeBuilder(reportXml, detailCells, new HashMap()).build(definition).iterator();
      // Section i is attached and then given to the node of band i.
      for (int i = 0; sections.hasNext(); ++i) {
         ReportSection section = (ReportSection) sections.next();
         section.attach();
         bands.getBandSpec(i).getNode().setSection(section);
      }
      run = new ReportGroup(querySource.getGroup(), grouping.getRoot(), new FieldBindingSet(querySource));
   }

   /**
    * The XML of the report last run: an element per group and detail row, with its fields.
    */
   public XmlReportSource getReportXml() {
      return reportXml;
   }

   ReportGrouping getGrouping() {
      return grouping;
   }

   public ReportBandSet getBands() {
      return bands;
   }

   public ReportBandSheet getDefinition() {
      return definition;
   }

   public ReportIndexMap getIndexMap() {
      // The index map is the band set itself.
      return bands;
   }

   public QuerySource getQuerySource() {
      return querySource;
   }

   /**
    * The fields of the query: the query source binds each, and the grouping may group and sort
    * on each.
    */
   QueryMetaData bindFields() throws F1Exception {
      DataQuery query = getQuery();
      if (query == null) {
         throwNullError();
      }
      QueryMetaData metaData;
      try {
         metaData = query.getMetaData(true);
      } catch (F1Exception e) {
         throw e;
      } catch (Exception e) {
         throw new F1Exception(e);
      }
      FieldSet fieldSet = querySource.getFieldSet();
      for (int i = 0, n = metaData.getFieldCount(); i < n; ++i) {
         fieldSet.addField(metaData.getFieldName(i));
      }
      // Each bind gives the grouping a new filter built from the metadata just read.
      grouping.setSortFilter(new SortFilter(metaData));
      return metaData;
   }

   /**
    * The report's part of its record: the query's fields its formulas name, its groups (name,
    * key, sort) and its bands.
    */
   public void writeReport(RecordWriter out) throws Exception {
      FieldSet fieldSet = querySource.getFieldSet();
      // Counts are written as shorts, and readReport reads a count of zero or less as none.
      out.writeShort((short) fieldSet.getFieldCount());
      for (int i = 0; i < fieldSet.getFieldCount(); ++i) {
         out.writeString(fieldSet.getBinding(i).getFieldName());
      }
      GroupingModelInfo info = grouping.getGroupingModelInfo();
      out.writeShort((short) info.getGroupCount());
      // Per group: name, sort type index, then key name. readReport reads them in the same order.
      for (int i = 0; i < info.getGroupCount(); ++i) {
         out.writeString(info.getGroupInfo(i).getName());
         out.writeShort((short) info.getGroupInfo(i).getSortInfo().getSortType().getIndex());
         out.writeString(info.getGroupInfo(i).getKeyName());
      }
      bands.writeBands(out);
   }

   /**
    * Takes back what writeReport wrote, before the band cells are read.
    */
   public void readReport(BiffSheetReader in) throws Exception {
      // The reads must stay in the order writeReport wrote.
      for (int i = in.readShort(); i > 0; --i) {
         querySource.getFieldSet().addField(in.readString());
      }
      GroupingModelInfoImpl info = new GroupingModelInfoImpl();
      for (int i = in.readShort(); i > 0; --i) {
         GroupingModelInfoImpl.GroupInfoImpl group = new GroupingModelInfoImpl.GroupInfoImpl(in.readString(), ESortType.getSortType(in.readShort()));
         group.setKeyName(in.readString());
         info.add(group);
      }
      grouping.applyGroupingModelInfo(info);
      // The bands are rebuilt from the read grouping before readBands, so they match the chain the
      // data was written from.
      bands.rebuild(grouping.getRoot());
      bands.readBands(in);
   }

   /**
    * The band and the field under the cell, as band.field; the band alone outside the fields, and
    * null outside the report.
    */
   public String getCellName(int row, int col) {
      // cellAt takes the column first.
      BandSpec spec = bands.cellAt(col, row);
      if (spec == null) {
         return null;
      }
      // The field is the column's offset within the band. Example: a band starting at column 2
      // gives column 5 field 3.
      int field = col - spec.getBandRange().getCol1();
      FieldSet fieldSet = querySource.getFieldSet();
      if (spec.hasRange() && field >= 0 && field < fieldSet.getFieldCount()) {
         return spec.getBandName() + "." + fieldSet.getBinding(field).getFieldName();
      }
      return spec.getBandName();
   }

   public CellRange getLayout(int row, int col) {
      BandSpec spec = bands.cellAt(col, row);
      return spec == null ? null : bands.getCellRange(spec);
   }

   public boolean intersects(int row, int col) {
      return definition.getRange().contains(row, col);
   }

   public boolean isEditable() {
      return !running;
   }

   public boolean isRunning() {
      return running;
   }

   void setRunning(boolean running) {
      this.running = running;
   }

   public GroupingModelInfoModifier getGroupingModelInfoModifier() {
      return grouping;
   }

   public XslDocument getFormatDocument() {
      return formatDocument;
   }

   void setFormatDocument(XslDocument document) {
      formatDocument = document;
      // Any set marks the style modified, even setting the same document again.
      styleModified = true;
   }

   public boolean hasCustomStyle() {
      return customStyle;
   }

   public void setCustomStyle(boolean custom) {
      if (customStyle != custom) {
         customStyle = custom;
         styleModified = true;
      }
   }

   public boolean isStyleModified() {
      return styleModified;
   }

   public boolean isUseXslt() {
      return useXslt;
   }

   /**
    * Switching XSLT on leaves it pending until the report runs with it.
    */
   public void setUseXslt(boolean use) {
      // Turning on from off makes it pending. Staying on keeps the pending state as it was.
      // Turning off clears it.
      xsltPending = use && (xsltPending || !useXslt);
      useXslt = use;
   }

   public boolean isXsltPending() {
      return xsltPending;
   }

   void xsltApplied() {
      xsltPending = false;
   }

   /**
    * The source the report's formulas resolve the query's fields in, registered with the formula
    * engine on first use.
    */
   public FieldSource getFieldSource() {
      if (fieldSource == null) {
         // Made once; later calls return the same source.
         fieldSource = getEngine().makeNewFieldSource(querySource.getFieldSet().new Source());
      }
      return fieldSource;
   }

   /**
    * Keeps the grouping and virtual-name sources the engine made for the report's formulas.
    */
   void setNameSources(FieldSource groupings, FieldSource virtualNames) {
      groupingSource = groupings;
      virtualNameSource = virtualNames;
   }

   private FormulaEngine getEngine() {
      return ((BookImpl) getSheet().getBook()).getFormulaEngine();
   }

   public void markDataExtensionsUsed() {
      // Sources not made yet are null and are skipped.
      markUsed(fieldSource);
      markUsed(groupingSource);
      markUsed(virtualNameSource);
   }

   private static void markUsed(FieldSource source) {
      if (source != null) {
         source.setUsed();
      }
   }

   public boolean isPopulateOnOpen() {
      return populateOnOpen;
   }

   public void setPopulateOnOpen(boolean populate) {
      populateOnOpen = populate;
   }
}
