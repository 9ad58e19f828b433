/*
 * A report token whose text is a normalized cell reference and whose point is that reference's
 * top-left cell. inner starts as the entry itself; adjust sets it to a shifted copy or to null,
 * and ReportFormulaEditor.adjustRanges then removes the entry or swaps the copy in, until
 * resetInner restores it.
 */
package com.f1j.ss.report;

import com.f1j.spreadsheet.CellPoint;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.spreadsheet.UnparsableToken;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightedString;

class ReportTokenEntry extends ReportToken {

   private final CellPoint point;
   private ReportTokenEntry inner;
   private final ReportFormulaEditor editor;


   public ReportTokenEntry(ReportFormulaEditor cvn, WeightedString token, boolean encode) {
      super(encode?ReportFormulaEditor.encodeFor(cvn, token):token);
      this.editor = cvn;
      this.point = new CellPoint(-1, -1);
      this.inner = this;
      // Reads the editor's parser, so the parser must hold this token's parse: encodeFor leaves it
      // there when encode is true, and the caller must have done so otherwise.
      this.setPoint(ReportFormulaEditor.parserOf(cvn));
   }

   ReportTokenEntry(ReportFormulaEditor cvn, ReportTokenEntry copy) {
      super(((ReportToken)copy).token);
      this.editor = cvn;
      this.point = new CellPoint(-1, -1);
      this.inner = this;
      this.point.assignPoint(copy.point);
   }

   private void setPoint(CellRange cr) {
      this.point.set(cr.getCol1(), cr.getRow1());
   }

   public UnparsableToken getInner() {
      return this.inner;
   }

   public WeightedString getUnparsedToken() {
      return super.token;
   }

   /**
    * A zero offset keeps the token. Otherwise the point moves and the token is rebuilt as a
    * single-cell reference; point column 2, row 3 shifted by 4 and 1 becomes column 6, row 4.
    */
   private void shiftBy(int x, int y) {
      if(x != 0 || y != 0) {
         this.point.offset(x, y);
         TextBuffer buf = new TextBuffer();
         RangeReferenceFormatter.formatRange(this.point.getRow(), this.point.getColumn(), this.point.getRow(), this.point.getColumn(), false, false, false, false, false, buf);
         super.token = new WeightedString(ReportFormulaEditor.queryOf(this.editor).getSheet().getBook().getGroup(), buf.toString());
      }

   }

   public void resetInner() {
      this.inner = this;
   }

   public boolean adjust(CellRange range, CellRange center, boolean isMove) {
      // The offset is center's top-left minus range's top-left, so a range starting at column 1
      // and a center at column 5 moves the point 4 columns right.
      if(range.contains(this.point)) {
         ReportTokenEntry entry = new ReportTokenEntry(this.editor, this);
         entry.shiftBy(center.getCol1() - range.getCol1(), center.getRow1() - range.getRow1());
         this.inner = entry;
      } else if(isMove && center.contains(this.point)) {
         this.inner = null;
      }

      return this.inner != this;
   }

   static ReportTokenEntry innerOf(ReportTokenEntry entry) {
      return entry.inner;
   }
}
