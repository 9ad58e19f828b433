/*
 * Keeps the text of an entry being typed in one RichText buffer that is shared between a
 * single-line text field and a multi-font edit area, and carries the selection across switches
 * between them. setField changes the current field: it saves the old field's text and selection
 * into the buffer through saveSelection, then loads the buffer into the new field through
 * syncField and adds the sheet controller as its listener. beginEdit resets the buffer for a new
 * entry; textChanged reads field edits back and mirrors them into the area; isModified compares
 * the shown field with the buffer, text first and then format runs.
 */
package com.f1j.spreadsheet;

import com.f1j.mvc.TextAreaOwner;
import com.quavivan.paint.FormatRunList;
import com.quavivan.paint.RichText;
import com.quavivan.paint.TextFont;
import com.f1j.ss.report.ReportRange;
import com.f1j.ui.MultiFontTextArea;
import com.f1j.ui.TextEditField;
import com.f1j.ui.UITextField;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

class FormulaEditor extends Obj implements EditorControl, TextAreaOwner {
   private SheetController sheetController;
   private MultiFontTextArea formulaArea;
   /**
    * The single copy of the entry that every field loads from and stores into.
    */
   private RichText textBuffer;
   private ReportRange reportRange;
   /**
    * The field that was current before the last switch; usesFormulaBar reads it while no field is
    * shown.
    */
   private TextEditField pendingField = null;
   boolean pendingFlag;
   TextEditField currentField;
   TextEditField textField;
   boolean active;
   boolean committed;
   boolean dirty;
   RangeSelection2 mnHelper;
   /** The edit was started by typing over the cell: arrow keys end it (enter mode). */
   boolean quickEdit;
   /**
    * Selection saved by saveSelection and reapplied by syncField when a field is loaded.
    */
   int selStart;
   int selEnd;
   int selAnchor;
   int caret;
   boolean[] flags;
   int mode;

   FormulaEditor(SheetController sheetController) {
      this.sheetController = sheetController;
      this.mnHelper = new RangeSelection2(sheetController.getSelection());
      this.textBuffer = new RichText();
   }

   public MultiFontTextArea getTextArea() {
      return this.getEditArea();
   }

   public boolean wantsFocus() {
      return true;
   }

   public void focusEditor() {
      if (this.isActive()) {
         this.currentField.requestFocus();
      }

   }

   public boolean isEditable() {
      // Editable only while active and the current text does not begin with '=', so formulas are
      // excluded.
      return this.isActive() && this.isFormula() ^ true;
   }

   public void fireMouseEvent(int x, int y) {
   }

   View getView() {
      return this.sheetController.view;
   }

   boolean isActive() {
      return this.active && this.currentField != null;
   }

   boolean isFormulaActive() {
      return this.isActive() && (this.currentField == this.textField || this.currentField == this.formulaArea);
   }

   boolean isFormula() {
      // A leading '=' in the current field marks the entry as a formula.
      return this.isFormulaActive() && this.currentField.charAt(0) == '=';
   }

   boolean usesFormulaBar() {
      // With no field shown, the last field the edit was shown in answers.
      return this.currentField != null ? this.currentField == this.textField : this.pendingField != null && this.pendingField == this.textField;
   }

   boolean setField(UITextField field) {
      TextEditField m = (TextEditField)field;
      // The area's inner edit control is mapped to the area itself, so later comparisons with
      // formulaArea and textField hold.
      if (this.formulaArea != null && m == this.formulaArea.getEditControl()) {
         m = this.formulaArea;
      }

      // Choosing the field that is already current saves and loads nothing and returns false.
      if (m == this.currentField) {
         return false;
      } else {
         if (this.currentField != null) {
            // saveSelection reads currentField, so it has to run before currentField changes.
            this.pendingField = this.currentField;
            this.pendingFlag = false;
            this.saveSelection();
         }

         this.currentField = m;
         // A null field leaves no current field, which makes isActive false.
         if (m != null) {
            this.syncField(m);
            m.addListener(this.sheetController);
         }

         return true;
      }
   }

   MultiFontTextArea getEditArea() {
      return this.formulaArea;
   }

   MultiFontTextArea createArea(MultiFontTextArea edit, int borderStyle) {
      if (edit == null) {
         edit = this.getView().getControlFactory().createMultiFontTextArea(this, borderStyle, false);
      }

      return edit;
   }

   MultiFontTextArea ensureFormulaArea(TextEditField editInPlace, int borderStyle) {
      // Created once; later calls return the same area until hideEditArea disposes of it.
      if (this.formulaArea == null) {
         this.formulaArea = this.createArea(null, borderStyle);
         this.formulaArea.setWantsMouseEvents(false);
         this.formulaArea.addListener(this.sheetController);
         // The linked in-place field is also given the controller as listener, so edits in either
         // control reach it.
         if (editInPlace != null) {
            this.formulaArea.setLinkedField(editInPlace);
            editInPlace.addListener(this.sheetController);
         }
      }

      return this.formulaArea;
   }

   void hideEditArea() {
      if (this.formulaArea != null) {
         this.formulaArea.removeListener(this.sheetController);
         this.formulaArea.dispose();
         // Clearing the field lets the next ensureFormulaArea call build a fresh area.
         this.formulaArea = null;
      }

   }

   public String toString() {
      return super.toString();
   }

   /**
    * Starts a new entry: empty text, base as the default font, horizontal alignment 1 and editing
    * mode on.
    */
   void beginEdit(TextFont base) {
      this.setEntryText("");
      this.setFormat(base);
      this.setHorizontalAlignment(1);
      this.setEditing(true);
   }

   void setEntryText(String s) {
      this.textBuffer.setText(s);
   }

   void setFormat(TextFont format) {
      this.textBuffer.setDefaultFont(format);
   }

   void setFormatRuns(FormatRunList font) {
      // A null list keeps the runs the buffer already has.
      if (font != null) {
         this.textBuffer.setRuns(font);
      }

   }

   void setHorizontalAlignment(int run) {
      this.textBuffer.setHAlign(run);
   }

   void setCaretPos(int runOffset) {
      this.textBuffer.setCaretPos(runOffset);
   }

   void setEditing(boolean editing) {
      this.textBuffer.setEditing(editing);
   }

   void syncField(TextEditField a) {
      // A multi-font field gets the full rich text; a plain field gets only the characters.
      if (a instanceof MultiFontTextArea) {
         ((MultiFontTextArea)a).loadText(this.textBuffer);
      } else {
         a.setCheckedText(this.textBuffer.getText());
      }

      a.select(this.selStart, this.selEnd);
      // When the formula bar field is loaded, the area is refreshed too so both show the same
      // entry.
      if (a == this.textField && this.formulaArea != null) {
         this.formulaArea.loadText(this.textBuffer);
      }

   }

   void setReportRange(ReportRange d) {
      this.reportRange = d;
   }

   void saveSelection() {
      // Only a field that is showing is read; otherwise buffer and saved selection stay as they
      // were.
      if (this.currentField != null && this.currentField.isShowing()) {
         if (this.currentField == this.textField) {
            // Without an area the bar's plain text replaces the buffer; with one, the area holds
            // the rich text and is stored instead.
            if (this.formulaArea == null) {
               this.textBuffer.setText(this.textField.getText());
            } else {
               this.formulaArea.storeText(this.textBuffer);
            }
         } else if (this.currentField == this.formulaArea) {
            this.formulaArea.storeText(this.textBuffer);
         } else if (this.currentField instanceof MultiFontTextArea) {
            ((MultiFontTextArea)this.currentField).storeText(this.textBuffer);
         } else {
            this.textBuffer.setText(this.currentField.getText());
         }

         this.selStart = this.currentField.getSelectionStart();
         this.selEnd = this.currentField.getSelectionEnd();
      }

   }

   FormatRunList getFormatRuns() {
      return this.textBuffer.getRuns();
   }

   TextBuffer getTextBuffer() {
      return this.textBuffer.getBuffer();
   }

   public static String getFieldText(TextEditField a) {
      return a.getText();
   }

   ReportRange getReportRange() {
      return this.reportRange;
   }

   boolean isModified() {
      // Modified when the shown field's text differs from the buffer, or when an area exists and
      // its runs differ from the buffer's runs; a field that is not showing counts as unmodified.
      if (this.currentField != null && this.currentField.isShowing()) {
         if (!this.getTextBuffer().equalsString(getFieldText(this.currentField))) {
            return true;
         } else {
            return this.formulaArea == null ? false : this.getFormatRuns().sameAs(this.formulaArea.getRuns()) ^ true;
         }
      } else {
         return false;
      }
   }

   void setVerticalAlignment(int align) {
      this.textBuffer.setVAlign(align);
   }

   void setWrapText(boolean wrap) {
      this.textBuffer.setWordWrap(wrap);
   }

   /**
    * The in-cell edit area, made in the view's editor container when there is none; the
    * in-place field is linked to it.
    */
   MultiFontTextArea createEditArea(Object container, int borderStyle) {
      return this.ensureFormulaArea(this.textField, borderStyle);
   }

   /** The text of the field changed: it is read into the shared buffer, and the edit is dirty. */
   void textChanged() {
      this.saveSelection();
      this.dirty = true;
      // The area is refreshed only when the formula bar is the field being typed in and the area
      // is a separate control.
      if (this.currentField == this.textField && this.formulaArea != null && this.formulaArea != this.currentField) {
         this.formulaArea.loadText(this.textBuffer);
      }
   }
}
