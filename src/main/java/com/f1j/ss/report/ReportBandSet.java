package com.f1j.ss.report;

import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.RecordWriter;
import com.f1j.spreadsheet.SheetImpl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bands of a report range in sheet order: for each level of the grouping chain (report,
 * groups, detail) a band spec holding the level's header rows, and after the detail the footers
 * of the levels from inner to outer.
 */
public class ReportBandSet implements ReportIndexMap {
   private final ReportRange owner;
   private final ReportBandList bands = new ReportBandList();
   private final ArrayList specs = new ArrayList();
   private final HashMap states = new HashMap();
   private SheetImpl sheet;
   private boolean editing;

   ReportBandSet(ReportRange owner) {
      this.owner = owner;
   }

   public SheetImpl getSheet() {
      return sheet != null ? sheet : (SheetImpl) owner.getSheet();
   }

   /**
    * Keeps the band cells on a sheet of their own; null keeps them on the report's sheet.
    */
   void setSheet(SheetImpl sheet) {
      this.sheet = sheet;
   }

   public QuerySource getQuerySource() {
      return owner.getQuerySource();
   }

   public ReportBandSheet getForm() {
      return owner.getDefinition();
   }

   /**
    * Makes the bands of the levels of the chain that starts at root: a spec per level and a
    * footer per level above the detail.
    */
   void rebuild(ReportChainNode root) {
      // The old bands' anchors are locked before they are dropped.
      for (int i = 0, n = bands.getSize(); i < n; ++i) {
         getBand(i).setAnchorLocked(true);
      }
      bands.clear();
      states.clear();
      specs.clear();
      RangeName.Table names = getQuerySource().getRangeNames();
      ArrayList footers = new ArrayList();
      // Specs follow the chain order; footers are put at the front, so they end up inner to outer.
      // For report, g1, detail the bands are spec(report), spec(g1), spec(detail), footer(g1),
      // footer(report).
      for (ReportChainNode node = root; node != null; node = node.nextRange()) {
         BandSpec spec = new BandSpec(names.lookup(node.getName()), this, node);
         specs.add(spec);
         bands.add(spec);
         if (!node.isDetail()) {
            // A header and its footer share one RangeName, since the lookup returns one object per
            // name.
            ReportBand footer = new ReportBand(names.lookup(node.getName()), this);
            spec.setFooter(footer);
            footers.add(0, footer);
         }
      }
      for (int i = 0; i < footers.size(); ++i) {
         bands.add((ReportBand) footers.get(i));
      }
   }

   /**
    * Each band's record, in band order.
    */
   void writeBands(RecordWriter writer) throws Exception {
      for (int i = 0, n = bands.getSize(); i < n; ++i) {
         // The anchor's position is copied to the range first, so the record holds where the band
         // is now.
         getBand(i).copyRangeFromAnchor();
         getBand(i).writeBand(writer);
      }
   }

   /**
    * The bands take the ranges of the records writeBands wrote.
    */
   void readBands(BiffSheetReader reader) throws Exception {
      // If reading throws, endEdit is not reached and the anchors stay locked with editing still
      // set.
      beginEdit();
      for (int i = 0, n = bands.getSize(); i < n; ++i) {
         // Reads one record per band, in the order writeBands wrote them; the band made here only
         // carries the range.
         getBand(i).applyRange(new ReportBand(getBand(i).getRangeName(), this, reader).getBandRange());
      }
      endEdit();
   }

   public int getBandCount() {
      return bands.getSize();
   }

   public ReportBand getBand(int index) {
      return (ReportBand) bands.get(index);
   }

   public int getCount() {
      return specs.size();
   }

   public BandSpec getBandSpec(int index) {
      return (BandSpec) specs.get(index);
   }

   /**
    * The rows of a level: from its header to its footer; null when the level has no rows.
    */
   public CellRange getCellRange(BandSpec spec) {
      CellRange range = null;
      if (spec.hasRange()) {
         // A copy, so widening it below leaves the spec's own range as it is.
         range = new CellRange(spec.getBandRange());
      }
      if (spec.hasFooter()) {
         CellRange footer = spec.getFooterRange();
         if (range == null) {
            range = new CellRange(footer);
         } else {
            // Only the last row is taken from the footer; the columns stay those of the header.
            range.setRow2(footer.getRow2());
         }
      }
      return range;
   }

   /**
    * The band of the detail rows.
    */
   public BandSpec getDataBand() {
      // From the end, since the detail is the last spec of the chain.
      for (int i = specs.size(); --i >= 0;) {
         BandSpec spec = (BandSpec) specs.get(i);
         if (spec.isDetail()) {
            return spec;
         }
      }
      return null;
   }

   /**
    * The band spec whose rows hold the cell, the innermost level first; null outside all bands.
    */
   public BandSpec cellAt(int col, int row) {
      // Later specs lie inside the rows of earlier ones, so going from the end finds the
      // innermost. Note contains takes row before col.
      for (int i = specs.size(); --i >= 0;) {
         BandSpec spec = (BandSpec) specs.get(i);
         CellRange range = getCellRange(spec);
         if (range != null && range.contains(row, col)) {
            return spec;
         }
      }
      return null;
   }

   /**
    * Sets bounds to the rows all bands cover and returns it.
    */
   public CellRange getBounds(CellRange bounds) {
      boolean first = true;
      for (int i = 0, n = bands.getSize(); i < n; ++i) {
         ReportBand band = getBand(i);
         if (band.hasRange()) {
            CellRange range = band.getBandRange();
            if (first) {
               bounds.set(range);
               first = false;
            } else {
               // Union of the ranges: rows 2-4 and 6-9 give rows 2-9.
               bounds.set(Math.min(bounds.getRow1(), range.getRow1()), Math.min(bounds.getCol1(), range.getCol1()),
                     Math.max(bounds.getRow2(), range.getRow2()), Math.max(bounds.getCol2(), range.getCol2()));
            }
         }
      }
      // No band has a range: the report's whole range is used.
      if (first) {
         bounds.set(owner.getRange());
      }
      return bounds;
   }

   public ReportBand getPreviousBand(ReportBand band) {
      int index = bands.indexOf(band);
      // An unknown band has index -1, giving null here and in getNextBand.
      return index > 0 ? getBand(index - 1) : null;
   }

   public ReportBand getNextBand(ReportBand band) {
      int index = bands.indexOf(band);
      return index >= 0 && index + 1 < bands.getSize() ? getBand(index + 1) : null;
   }

   /**
    * Moves the band and all bands after it by rows and cols.
    */
   void offsetBands(ReportBand from, int rows, int cols) {
      // An unknown band gives index -1, so nothing moves.
      for (int i = bands.indexOf(from), n = bands.getSize(); i >= 0 && i < n; ++i) {
         ReportBand band = getBand(i);
         CellRange range = band.getBandRange();
         band.setRangeBounds(range.getRow1() + rows, range.getCol1() + cols, range.getRow2() + rows, range.getCol2() + cols);
      }
   }

   /**
    * While the bands are edited their anchors are off the sheet, so the rows the edit inserts or
    * deletes do not move them; endEdit puts them back.
    */
   void beginEdit() {
      // Calls do not nest: the first endEdit ends the edit.
      if (!editing) {
         editing = true;
         for (int i = 0, n = bands.getSize(); i < n; ++i) {
            getBand(i).setAnchorLocked(true);
         }
      }
   }

   void endEdit() {
      if (editing) {
         editing = false;
         for (int i = 0, n = bands.getSize(); i < n; ++i) {
            getBand(i).setAnchorVisible(true);
         }
      }
   }

   public BandState getBandState(ReportBand band) {
      BandState state = (BandState) states.get(band);
      // A band with no state set reads as NONE, never null.
      return state == null ? BandState.NONE : state;
   }

   void setBandState(ReportBand band, BandState state) {
      states.put(band, state);
   }

   /**
    * The band of the name in the state; the first band of the name when none is in the state.
    */
   public ReportBand findBand(String name, BandState state) {
      // Null when no band has the name.
      ReportBand found = null;
      for (int i = 0, n = bands.getSize(); i < n; ++i) {
         ReportBand band = getBand(i);
         if (band.hasName(name)) {
            if (getBandState(band) == state) {
               return band;
            }
            if (found == null) {
               found = band;
            }
         }
      }
      return found;
   }
}
