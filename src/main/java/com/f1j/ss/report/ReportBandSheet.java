package com.f1j.ss.report;

import com.f1j.data.DataRange;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.FormatRun;
import com.f1j.spreadsheet.SheetImpl;

/**
 * The design of a report: its bands, the cells they cover and the defined names that lie on
 * them. The report's sections are built by walking the bands in nesting order.
 */
public class ReportBandSheet {
   private final ReportRange owner;
   private final ReportBandSet bands;
   private DefinedNames definedNames;

   ReportBandSheet(ReportRange owner, ReportBandSet bands) {
      this.owner = owner;
      this.bands = bands;
   }

   public ReportBandSet getBands() {
      return bands;
   }

   /**
    * The cells all bands cover.
    */
   public CellRange getRange() {
      // A new CellRange on every call.
      return bands.getBounds(new CellRange());
   }

   public DefinedNames getDefinedNames() {
      // Made on first use and kept; setDefinedNames replaces it.
      if (definedNames == null) {
         SheetImpl sheet = getModel();
         definedNames = new DefinedNames(bands.getQuerySource().getBook(), sheet);
      }
      return definedNames;
   }

   void setDefinedNames(DefinedNames names) {
      definedNames = names;
   }

   /**
    * The sheet the band cells are on.
    */
   public SheetImpl getModel() {
      return bands.getSheet();
   }

   public DataRange getDataRange() {
      return owner;
   }

   public FormatRun getRowFormat(int row) {
      return getModel().getRowInfo(row);
   }

   /**
    * Enters the band of each level from the report to the innermost group, visits the detail
    * band, then exits the footers from the innermost group out. Stops when the visitor returns
    * false.
    */
   public boolean accept(BandVisitor visitor) {
      int count = bands.getCount();
      int entered = 0;
      // A break at the detail leaves entered at its index, so exiting starts with the spec before
      // it. For report, g1, detail: enter report, enter g1, visit detail, exit g1's footer, exit
      // the report's footer.
      for (; entered < count; ++entered) {
         BandSpec spec = bands.getBandSpec(entered);
         if (spec.isDetail()) {
            if (!visitor.visitBand(spec)) {
               return false;
            }
            break;
         }
         if (!visitor.enterBand(spec)) {
            return false;
         }
      }
      while (--entered >= 0) {
         // Only specs above the detail reach here; rebuild gives each of them a footer.
         if (!visitor.exitBand(bands.getBandSpec(entered).getFooter())) {
            return false;
         }
      }
      return true;
   }
}
