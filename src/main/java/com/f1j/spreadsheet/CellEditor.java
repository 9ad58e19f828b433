/*
 * Edits one cell in place inside the sheet view. startEdit first commits any edit still running,
 * then builds a multi-font text area from the view's control factory, loads the cell's style text
 * into it, makes itself the view's active editor, listens through the sheet controller, and sizes
 * and focuses the area. endEdit can store the text back into the cell, apply it to the book and
 * mark the sheet modified, and then always detaches the area from the view. The textArea field
 * doubles as the active flag: non-null means an edit is running, so most methods check isActive
 * before touching it.
 */
package com.f1j.spreadsheet;

import com.quavivan.drawing.TextBody;
import com.quavivan.drawing.ObjectUIEvent;
import com.f1j.mvc.TextAreaOwner;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Rect;
import com.f1j.ui.MultiFontTextArea;
import com.f1j.ui.UIControl;
import com.f1j.ui.UIEventIds;
import com.quavivan.util.Obj;

public class CellEditor extends Obj implements EditorControl, TextAreaOwner {
   private SheetController sheetController;
   private MultiFontTextArea textArea;
   private TextBoxFormat editedCell;
   /**
    * Scratch rectangle that updateBounds fills from the current row metrics and passes as the clip
    * of the text area.
    */
   private Rect bounds = new Rect();

   CellEditor(SheetController sheetController) {
      this.sheetController = sheetController;
   }

   private View getView() {
      return this.sheetController.view;
   }

   private final SheetImpl getSheet() {
      return this.sheetController.getSheetImpl();
   }

   public MultiFontTextArea getTextArea() {
      return this.textArea;
   }

   public boolean wantsFocus() {
      return false;
   }

   public void focusEditor() {
      if (this.isActive()) {
         this.textArea.requestFocus();
      }

   }

   public boolean isEditable() {
      return true;
   }

   /**
    * Reads textArea without checking isActive, so an edit must be running; the local point is
    * shifted by the area's origin, e.g. an area at (10,20) of 100x15 and a click at (5,3) report
    * (15,23) with the rect (10,20,110,35).
    */
   public void fireMouseEvent(int x, int y) {
      if (this.sheetController.getEventSource().wantsUIEvents()) {
         HitRect r = new HitRect();
         this.textArea.getBounds(r);
         this.sheetController.getEventSource().fireUIEvent(new ObjectUIEvent(null, UIEventIds.MOUSE_EVENT, ObjectUIEvent.EDIT_AREA, r.x + x, r.y + y, new Rect(r.x, r.y, r.x + r.width, r.y + r.height)));
      }

   }

   /**
    * Does nothing when no edit is active, which lets startEdit call it unconditionally before
    * opening a new one.
    */
   public void endEdit(boolean commit) {
      if (this.isActive()) {
         if (commit) {
            // The text goes into the cell's style first, so apply then carries the edited text
            // into the book.
            this.textArea.storeText(this.editedCell.style);
            SheetImpl sheet = this.getSheet();
            this.editedCell.apply(sheet.book);
            sheet.markModified();
         }

         View view = this.getView();
         // The listener is removed before the component leaves the view, so no more text events
         // reach the controller.
         this.textArea.removeListener(this.sheetController);
         view.removeEditor(this.textArea.getComponent(), true);
         view.requestFocus();
         view.setActiveEditor((EditorControl)null);
         // Clearing textArea is what makes isActive false; editedCell is cleared with it so
         // isEditingCell stops matching.
         this.textArea = null;
         this.editedCell = null;
      }

   }

   public boolean isActive() {
      return this.textArea != null;
   }

   public boolean isEditingCell(TextBody cell) {
      return this.isActive() && this.editedCell == cell;
   }

   public boolean isEditingObject(com.f1j.ui.UIComponent o) {
      return this.isActive() && o == this.textArea.getEditControl();
   }

   /**
    * rc sets the area's own rectangle, while the clip comes from the shape bounds of the current
    * row metrics.
    */
   public void updateBounds(Rect rc) {
      if (this.isActive()) {
         this.sheetController.getCurrentRowMetrics().setShapeBounds(this.bounds);
         this.textArea.setBoundsWithClip(rc.left, rc.top, rc.getWidth(), rc.getHeight(), this.bounds.left, this.bounds.top, this.bounds.getWidth(), this.bounds.getHeight());
      }

   }

   public void startEdit(TextBody cell, Rect rc) {
      // Commits any running edit before textArea and editedCell are replaced.
      this.endEdit(true);
      // Only a TextBoxFormat can be edited; any other TextBody fails this cast.
      this.editedCell = (TextBoxFormat)cell;
      View view = this.getView();
      int borderStyle = 1;
      this.textArea = view.getControlFactory().createMultiFontTextArea(this, borderStyle, true);
      this.textArea.init();
      this.textArea.setDefaultFormat(this.sheetController.getSelection().getDefaultFormat());
      this.textArea.setWantsMouseEvents(false);
      this.textArea.loadText(this.editedCell.style);
      // After loading, the caret goes to the end of the loaded selection.
      this.textArea.setCaretPosition(this.textArea.getSelectionEnd());
      // Registers as the active editor, then wires the listener and adds the component;
      // updateBounds runs only after textArea is set, since it checks isActive.
      view.setActiveEditor(this);
      this.textArea.addListener(this.sheetController);
      view.addEditor(this.textArea.getComponent(), true, 3);
      this.updateBounds(rc);
      this.textArea.requestFocus();
   }
}
