/*
 * Handles mouse events and menu commands for the bands of a report shown in the book's sheet view.
 * A popup trigger opens a menu chosen by the kind of the selected band, and a double-click opens
 * the group, preview or settings dialog. Menu commands run through executeCommand, and
 * updateCommandState enables, hides or labels each item from what the selected band allows. Band
 * edits run as Batch undo steps, and the dialogs refresh the view unless canceled. Both command
 * methods hold the tool's lock, and the selected band, band list and report range are all read
 * from the report view's border host.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.GroupInfoEditor;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.spreadsheet.SheetViewBase;
import com.f1j.ss.report.BandSpec;
import com.f1j.ss.report.BandState;
import com.f1j.ss.report.ReportBand;
import com.f1j.ss.report.ReportBorderHost;
import com.f1j.ss.report.ReportCanvas;
import com.f1j.ss.report.ReportEditOptions;
import com.f1j.ss.report.ReportHighlighter;
import com.f1j.ss.report.ReportIndexMap;
import com.f1j.ss.report.ReportModel;
import com.f1j.ss.report.ReportRange;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ChartTool;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.tools.ContextPopupMenu;
import com.f1j.swing.tools.MenuBuilder;
import com.f1j.ui.ChartEvent;
import com.quavivan.util.F1Exception;
import com.quavivan.util.RscBase;

import java.awt.Component;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ReportContextMenu extends ChartTool implements PopupMenuListener {
   private ReportContextMenu(JBook book, RscBase base) {
      super(book, base);
   }

   public ReportContextMenu(JBook book) {
      this(book, Resources.lockAndGetResources(book.getAdapter().getGroup()));
   }

   public void handleEvent(ChartEvent event) {
      // Events aimed at any other target than the canvas's empty listener are ignored.
      if (event.getTarget() == ReportCanvas.EMPTY_LISTENER) {
         BandSpec band = this.getCurrentSelection();
         // The menu is picked by band kind, checked in order: detail first, then report level,
         // else the third menu; all three use the same variant id.
         if (event.isPopupTrigger()) {
            int menuId;
            if (band.isDetail()) {
               menuId = 1073742079;
            } else if (band.isReportLevel()) {
               menuId = 1073742081;
            } else {
               menuId = 1073742074;
            }

            this.showPopupMenu(menuId, 1073742082, event.getX(), event.getY());
         } else if (event.getClickKind() == ChartEvent.DOUBLE_CLICK) {
            // Order matters: a band that can edit its group opens the group dialog even if it
            // could also preview, and the settings dialog opens only for a report-level band that
            // allows neither.
            if (band.canEditGroup()) {
               this.showGroupDialog(band.getGroupEditor(), this.getPreviousGroupName(band), this.getNextGroupName(band));
            } else if (band.canShowPreview()) {
               this.showPreviewDialog();
            } else if (band.isReportLevel()) {
               this.showSettingsDialog();
            }
         }
      }

   }

   /**
    * The band menus are shown as the base shows them, with this handler told when they open and
    * close.
    */
   public void showPopupMenu(int menuId, int variant, int x, int y) {
      // Nothing is shown when the book has shortcut menus turned off.
      if (!getBook().isAllowShortcutMenus())
         return;
      ContextPopupMenu menu = new MenuBuilder(this.getGroup(), this.rsc).createPopupMenu(this, menuId, variant);
      // Registering this handler lets band highlighting be switched off while the menu is open and
      // back on when it closes.
      menu.addPopupMenuListener(this);
      menu.show(this.panel, x, y);
   }

   public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
      this.getLock();

      try {
         // Highlighting is paused while the menu shows; the lock is released even if this throws.
         this.getPopupState().setActive(false);
      } finally {
         this.releaseLock();
      }

   }

   public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
      this.getLock();

      try {
         this.getPopupState().setActive(true);
      } finally {
         this.releaseLock();
      }

   }

   public void popupMenuCanceled(PopupMenuEvent event) {
   }

   /** The sheet view is painted again, with the band tabs. */
   private void refresh() {
      this.getBook().getSSView().refresh();
   }

   public SheetViewBase formatPresentation(int id) {
      // The text view carries the command's short presentation string and names the Batch's undo
      // step; with undo disabled null is returned instead.
      return this.isUndoEnabled() ? SheetViewBase.createTextView(this.getBook().getSSView(), this.rsc.getShortPresentationString(id)) : null;
   }

   public boolean executeCommand(int id, int flags, Component component) {
      this.getLock();

      try {
         BandSpec band = this.getCurrentSelection();
         // Two ids lead to each sort dialog; ids not listed do nothing but are still reported as
         // handled.
         switch(id) {
         case 1073742060:
         case 1073742075:
            this.showSortDialog(id, band, ReportEditOptions.BEFORE);
            break;
         case 1073742061:
         case 1073742080:
            this.showSortDialog(id, band, ReportEditOptions.AFTER);
            break;
         case 1073742063:
            this.applyAlignment(id, band, BandState.NONE);
            break;
         case 1073742064:
            this.applyAlignment(id, band, BandState.MULTI);
            break;
         case 1073742066:
            this.removeAlignment(id, band, BandState.NONE);
            break;
         case 1073742067:
            this.removeAlignment(id, band, BandState.MULTI);
            break;
         case 1073742068:
            this.clearGrouping(id, band);
            break;
         case 1073742070:
            this.removeSort(id, band, ReportEditOptions.BEFORE);
            break;
         case 1073742071:
            this.removeSort(id, band, ReportEditOptions.AFTER);
            break;
         case 1073742072:
            this.showGroupDialog(band.getGroupEditor(), this.getPreviousGroupName(band), this.getNextGroupName(band));
            break;
         case 1073742073:
            this.showSettingsDialog();
            break;
         case 1073742076:
            this.applyAlignment(id, band, BandState.SINGLE);
            break;
         case 1073742077:
            this.removeAlignment(id, band, BandState.SINGLE);
            break;
         case 1073742078:
            this.showPreviewDialog();
            break;
         default:
            break;
         }
      } catch (Throwable ex) {
         // Any failure, from a dialog or a Batch, goes to handleError and the command still counts
         // as handled; the lock is released on every path.
         this.handleError(ex);
         return true;
      } finally {
         this.releaseLock();
      }

      return true;
   }

   private void showSortDialog(int id, final BandSpec band, final ReportEditOptions options) throws F1Exception {
      // The dialog edits a fresh, empty group info made on first request, not the band's current
      // grouping; saving it sorts the band with the given before or after option, and
      // applicability is asked of the band's own group editor.
      GroupInfoEditor editor = new GroupInfoEditor() {
         GroupingModelInfo.GroupInfo groupInfo;

         public GroupingModelInfo.GroupInfo getGroupInfo() {
            if (this.groupInfo == null) {
               this.groupInfo = new GroupingModelInfoImpl.GroupInfoImpl();
            }

            return this.groupInfo;
         }

         public void setGroupInfo(GroupingModelInfo.GroupInfo info) throws F1Exception {
            band.sort(info, options);
         }

         public boolean isApplicable(GroupingModelInfo.GroupInfo info) {
            return band.getGroupEditor().isApplicable(info);
         }
      };
      String from;
      String to;
      // AFTER spans from this band to the next, BEFORE from the previous band to this one. With
      // bands A, B, C and B selected, AFTER gives B to C and BEFORE gives A to B; for A, BEFORE
      // gives an empty name to A.
      if (options.isAfter()) {
         from = band.getBandName();
         to = this.getNextGroupName(band);
      } else {
         from = this.getPreviousGroupName(band);
         to = band.getBandName();
      }

      this.showGroupDialog(editor, from, to);
   }

   /**
    * Each band edit is wrapped in a Batch, the undo step named by the command's presentation text.
    */
   private void applyAlignment(int id, final BandSpec band, final BandState state) throws Throwable {
      (new Batch(this.formatPresentation(id)) {
         protected void perform() throws F1Exception {
            band.applyAlignment(state);
         }
      }).execute();
   }

   private void removeAlignment(int id, final BandSpec band, final BandState state) throws Throwable {
      (new Batch(this.formatPresentation(id)) {
         protected void perform() throws F1Exception {
            band.removeAlignment(state);
         }
      }).execute();
   }

   private void removeSort(int id, final BandSpec band, final ReportEditOptions options) throws Throwable {
      (new Batch(this.formatPresentation(id)) {
         protected void perform() throws F1Exception {
            band.removeSort(options);
         }
      }).execute();
   }

   private void clearGrouping(int id, final BandSpec band) throws Throwable {
      (new Batch(this.formatPresentation(id)) {
         protected void perform() throws F1Exception {
            band.clearGrouping();
         }
      }).execute();
   }

   /**
    * Serves both editing the band's own group and adding a sort through showSortDialog; the view
    * is repainted only when the dialog was not canceled.
    */
   private void showGroupDialog(GroupInfoEditor editor, String from, String to) {
      GroupSortDialog dialog = new GroupSortDialog(this.getBook(), this.getBook().getAdapter(), this.getReportRange(), editor, from, to);
      dialog.setVisible(true);
      if (!dialog.wasCanceled()) {
         this.refresh();
      }

   }

   private void showPreviewDialog() {
      PreviewDialog dialog = new PreviewDialog(this.getBook(), this.getReportRange());
      dialog.setVisible(true);
      if (!dialog.wasCanceled()) {
         this.refresh();
      }

   }

   private void showSettingsDialog() {
      // The book is passed both as the owner component and as the book.
      ReportRangeDlg dialog = new ReportRangeDlg(this.getBook(), this.getBook(), null, this.getReportRange());
      dialog.setVisible(true);
      if (!dialog.wasCanceled()) {
         this.refresh();
      }

   }

   public boolean updateCommandState(CommandState state, Component component) {
      this.getLock();

      try {
         BandSpec band = this.getCurrentSelection();
         // The ids match those in executeCommand; each item's enabled flag comes from the band's
         // matching can-check.
         switch(state.id) {
         case 1073742060:
         case 1073742075:
            state.enabled = band.canSort(ReportEditOptions.BEFORE);
            break;
         case 1073742061:
         case 1073742080:
            state.enabled = band.canSort(ReportEditOptions.AFTER);
            break;
         case 1073742063:
            state.enabled = band.canApplyAlignment(BandState.NONE);
            break;
         case 1073742064:
            state.enabled = band.canApplyAlignment(BandState.MULTI);
            break;
         case 1073742066:
            state.enabled = band.canRemoveAlignment(BandState.NONE);
            break;
         case 1073742067:
            state.enabled = band.canRemoveAlignment(BandState.MULTI);
            break;
         case 1073742068:
            state.enabled = band.canClearGrouping();
            // Clear grouping, group edit and preview are hidden, not just greyed out, when the
            // band does not allow them.
            state.visible = state.enabled;
            break;
         case 1073742070:
            state.enabled = band.canRemoveSort(ReportEditOptions.BEFORE);
            break;
         case 1073742071:
            state.enabled = band.canRemoveSort(ReportEditOptions.AFTER);
            break;
         case 1073742072:
            state.enabled = band.canEditGroup();
            state.visible = state.enabled;
            // The item text is a template filled in with the selected band's name.
            state.text = RscBase.formatString(state.text, band.getBandName());
            break;
         case 1073742073:
            state.enabled = true;
            break;
         case 1073742076:
            state.enabled = band.canApplyAlignment(BandState.SINGLE);
            break;
         case 1073742077:
            state.enabled = band.canRemoveAlignment(BandState.SINGLE);
            break;
         case 1073742078:
            state.enabled = band.canShowPreview();
            state.visible = state.enabled;
            state.text = RscBase.formatString(state.text, band.getBandName());
            break;
         default:
            break;
         }
      } finally {
         this.releaseLock();
      }

      // Always reports the state as handled, including for ids not listed.
      return true;
   }

   public void release() throws Throwable {
   }

   private ReportBorderHost getReportContext() {
      return this.getReportView().getBorderHost();
   }

   private ReportModel getReportView() {
      // These helpers look everything up anew through the sheet view's report layer on each call,
      // so results follow the view at that moment.
      return this.getBook().getSSView().getReportLayer();
   }

   private ReportHighlighter getPopupState() {
      return this.getReportView().getEditor().getHighlighter();
   }

   // the band listed just before the given one, or null
   private BandSpec getPreviousGroup(BandSpec band) {
      // Linear search by equals where the first match wins; a match at index 0, or no match,
      // yields null.
      ReportIndexMap bands = this.getGroupList();
      int count = bands.getCount();

      for (int i = 0; i < count; i++) {
         if (bands.getBandSpec(i).equals(band)) {
            return i > 0 ? bands.getBandSpec(i - 1) : null;
         }
      }

      return null;
   }

   private String getPreviousGroupName(BandSpec band) {
      ReportBand previous = this.getPreviousGroup(band);
      // A missing neighbour becomes an empty name, which the group dialog receives as its from or
      // to.
      return previous == null ? "" : previous.getBandName();
   }

   // the band listed just after the given one, or null
   private BandSpec getNextGroup(BandSpec band) {
      ReportIndexMap bands = this.getGroupList();
      int count = bands.getCount();

      for (int i = 0; i < count; i++) {
         if (bands.getBandSpec(i).equals(band)) {
            // With 3 bands, a match at index 2 is the last and yields null.
            return i < count - 1 ? bands.getBandSpec(i + 1) : null;
         }
      }

      return null;
   }

   private String getNextGroupName(BandSpec band) {
      ReportBand next = this.getNextGroup(band);
      return next == null ? "" : next.getBandName();
   }

   private ReportIndexMap getGroupList() {
      return this.getReportContext().getIndexMap();
   }

   private BandSpec getCurrentSelection() {
      return this.getReportContext().getCellRef();
   }

   private ReportRange getReportRange() {
      return this.getReportContext().getRange();
   }

   private JBook getBook() {
      // The tool's panel is cast to JBook, so this menu works only on a JBook panel.
      return (JBook)this.panel;
   }
}
