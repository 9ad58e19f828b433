package com.f1j.ss.report;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellGeometry;
import com.f1j.spreadsheet.View;

/**
 * Joins the report layer to the sheet view it lies on: the book, the grid of the active pane the
 * tabs are placed by, and the painter of the tabs.
 */
public class ReportView {
   private final View sheetView;
   private final ReportModel model;
   private final ReportPainter painter;

   ReportView(View sheetView, ReportModel model) {
      this.sheetView = sheetView;
      this.model = model;
      // Made last, so the painter, given this view while the constructor is still running, already
      // finds the sheet view and model set.
      this.painter = new ReportPainter(this);
   }

   public BookImpl getBook() {
      // The cast expects the sheet view's book to be a BookImpl; any other book type fails here
      // with ClassCastException.
      return (BookImpl) sheetView.getBook();
   }

   public ReportModel getModel() {
      return model;
   }

   public ReportPainter getPainter() {
      return painter;
   }

   /**
    * The zoom of the sheet view, in percent.
    */
   public int getZoom() {
      return sheetView.getSheetOptions().zoom;
   }

   /**
    * The geometry of the active pane, which gives the pixel place of cells.
    */
   public CellGeometry getGridView() {
      // Always the active pane, so the grid follows whichever pane is active at the time of the
      // call.
      return sheetView.getGeometry(sheetView.getActivePane(), 0);
   }
}
