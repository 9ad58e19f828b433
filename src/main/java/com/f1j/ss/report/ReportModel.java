package com.f1j.ss.report;

import com.f1j.mvc.Model;
import com.f1j.mvc.ShapeView;
import com.f1j.spreadsheet.View;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Rect;
import com.quavivan.util.Group;

/**
 * The report layer of a sheet view: it paints the band tabs beside the report range shown in the
 * view and keeps the band tab the user last clicked. It locks and belongs to the group of the
 * sheet's model.
 */
public class ReportModel extends ShapeView implements Model {
   private final View sheetView;
   private final ReportView view;
   private ReportController editor;
   private ReportBorderHost activeCell;
   /** the part of the view the tabs can be hit in */
   public final Rect viewArea = new Rect();
   private final Rect visibleRect = new Rect();

   public ReportModel(View sheetView) {
      // getLock, releaseLock and setGroup pass through to the model given here, which is the sheet
      // view's model.
      super(sheetView.getModel(), sheetView.getAdapter());
      this.sheetView = sheetView;
      this.view = new ReportView(sheetView, this);
   }

   public ReportView getView() {
      return view;
   }

   public ReportController getEditor() {
      return editor;
   }

   void setEditor(ReportController editor) {
      this.editor = editor;
   }

   /**
    * The band tab the user last clicked; null when none is.
    */
   public ReportBorderHost getBorderHost() {
      return activeCell;
   }

   public void setActiveCell(ReportBorderHost cell) {
      activeCell = cell;
   }

   /**
    * Shows the tabs of the report range, or none for null.
    */
   public void setReportRange(ReportRange range) {
      if (range == null) {
         view.getPainter().clearRange();
      } else {
         view.getPainter().setRange(range);
      }
   }

   /**
    * The sheet view's area in pixels; the tabs can be hit anywhere in it.
    */
   public Rect getVisibleRect() {
      // Each call reads the view's bounds again. It returns the same visibleRect object every
      // time, so a caller that keeps it sees it change on the next call. viewArea, used for hit
      // testing, is updated at the same time.
      HitRect bounds = new HitRect();
      sheetView.getBounds(bounds);
      visibleRect.copyFrom(bounds);
      viewArea.copyFrom(bounds);
      return visibleRect;
   }

   /**
    * The sheet view is painted again, the tabs with it.
    */
   public void repaint(Rect area) {
      // An empty area repaints nothing. Any non-empty area refreshes the whole sheet view.
      if (!area.isEmpty()) {
         sheetView.refresh();
      }
   }

   public void paint(Painter painter, int x, int y, int width, int height) {
      // Every paint marks the painter dirty first and paints all of it, whatever area was asked
      // for.
      view.getPainter().markDirty();
      view.getPainter().paint(painter);
   }

   public Palette getPalette() {
      return sheetView.getPalette();
   }

   public void getLock() {
      model.getLock();
   }

   public void releaseLock() {
      model.releaseLock();
   }

   public void setGroup(Group group) {
      model.setGroup(group);
   }
}
