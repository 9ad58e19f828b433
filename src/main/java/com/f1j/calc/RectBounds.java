/*
 * Holds an area reference token of a parsed formula: two corners, a relative flag per edge and an
 * optional block of sheets. writeTo turns it into a reference on the calculation stack, and turns
 * that into a value when the token's argument class asks for one. applyTo writes it as text and
 * emit writes it in file format. Both resolve relative edges against the formula's position.
 * sameAs and hashInto let equal tokens be found, and relocate copies the token for another book
 * with its region resolved again.
 */
package com.f1j.calc;

import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.TextBuffer;

/**
 * A reference to a block of cells, A1:B2, optionally on other sheets (region). The relative
 * flags tell which edges move when the formula is copied; an edge-touching insert may grow the
 * block.
 */
public class RectBounds extends RefToken {
   /**
    * Relative edges hold offsets from the formula's cell and absolute edges hold cell indexes,
    * which is why emit adds the formula's row or column only for relative ones.
    */
   public int firstRow;
   public short firstCol;
   public int lastRow;
   public short lastCol;
   boolean firstRowRelative;
   boolean firstColRelative;
   boolean lastRowRelative;
   boolean lastColRelative;
   /**
    * Null for a reference to the formula's own sheet; emit then writes no region index after the
    * token code.
    */
   RegionRef region;

   /**
    * Column arguments are narrowed to short here and in the column setters; the superclass takes
    * the argument class from the code.
    */
   public RectBounds(int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative, boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative, short code, int options) {
      super(code, options);
      this.firstRow = firstRow;
      this.firstCol = (short)firstCol;
      this.lastRow = lastRow;
      this.lastCol = (short)lastCol;
      this.firstRowRelative = firstRowRelative;
      this.firstColRelative = firstColRelative;
      this.lastRowRelative = lastRowRelative;
      this.lastColRelative = lastColRelative;
   }

   public boolean isReference() {
      return true;
   }

   public boolean isAreaReference() {
      return true;
   }

   public boolean isExpandable() {
      return true;
   }

   public RegionRef getRegionRef() {
      return this.region;
   }

   /** A local reference given a region becomes a 3-D one (36 to 58, 37 to 59, class kept). */
   public void setRegionRef(RegionRef region) {
      // The shift happens only while no region is set yet, so setting a region a second time never
      // adds 22 twice.
      if (this.region == null && getTypeCode() == 37) {
         this.code += 22;
      }
      this.region = region;
   }

   public int getFirstRow() {
      return this.firstRow;
   }

   public int getFirstCol() {
      return this.firstCol;
   }

   public int getLastRow() {
      return this.lastRow;
   }

   public int getLastCol() {
      return this.lastCol;
   }

   public boolean isFirstRowRelative() {
      return this.firstRowRelative;
   }

   public boolean isFirstColRelative() {
      return this.firstColRelative;
   }

   public boolean isLastRowRelative() {
      return this.lastRowRelative;
   }

   public boolean isLastColRelative() {
      return this.lastColRelative;
   }

   public void setFirstRow(int row) {
      this.firstRow = row;
   }

   public void setFirstCol(int col) {
      this.firstCol = (short)col;
   }

   public void setLastRow(int row) {
      this.lastRow = row;
   }

   public void setLastCol(int col) {
      this.lastCol = (short)col;
   }

   /**
    * Unlike the base class, the token is handed to the engine whether or not it has a region, so
    * local area references are relocated too.
    */
   public void fixup(CalcEngine engine) {
      engine.relocateRef(this);
   }

   public void writeTo(CalcContext context) {
      Operand slot = context.getResult();
      SheetImpl sheet = CellRefToken.sheetOf(this.region, context);
      // When no sheet can be found, the result becomes error 4 rather than a reference.
      if (sheet == null) {
         slot.setError((short)4);
      } else {
         slot.setRefAt(sheet, CellRefToken.rowAt(this.firstRow, this.firstRowRelative, context), CellRefToken.colAt(this.firstCol, this.firstColRelative, context), CellRefToken.rowAt(this.lastRow, this.lastRowRelative, context), CellRefToken.colAt(this.lastCol, this.lastColRelative, context));
         // sheet2 is the last sheet of a region that spans several sheets, taken from the region
         // with the first sheet given.
         slot.sheet2 = CellRefToken.lastSheetOf(this.region, sheet);
      }
      // Runs after the error branch too, so a value-class token always leaves a value rather than
      // a reference.
      if (this.classCode == CLASS_VALUE) {
         slot.evaluate(context);
      }
   }

   public void applyTo(FormulaWriter writer) {
      // The writer's buffer index is advanced before use, so the token's text lands in a fresh
      // slot on the writer's buffer stack; clearing drops text left from an earlier formula.
      TextBuffer buffer = writer.buffers[++writer.row2];
      buffer.clear();
      CellRefToken.appendSheetPrefix(buffer, this.region, writer.book);
      // whole rows (1:2) and whole columns ($A:$B) as CellRangeParser gives them: the missing part
      // absolute, from 0 to the sheet's last row or column; they are written without that part
      boolean rows = !this.firstColRelative && !this.lastColRelative && this.firstCol == 0 && this.lastCol == CellRange.MAX_COL;
      // cols is tested only when rows is false, so a reference covering the whole sheet with all
      // edges absolute is written as whole rows.
      boolean cols = !rows && !this.firstRowRelative && !this.lastRowRelative && this.firstRow == 0 && this.lastRow == CellRange.MAX_ROW;
      // -1 tells appendCell to leave out that part; e.g. an absolute block over columns 0 to
      // MAX_COL on rows 0 and 1 is written as 1:2.
      CellRefToken.appendCell(buffer, cols ? -1 : CellRefToken.rowAt(this.firstRow, this.firstRowRelative, writer), rows ? -1 : CellRefToken.colAt(this.firstCol, this.firstColRelative, writer), this.firstRowRelative, this.firstColRelative);
      buffer.appendChar(':');
      CellRefToken.appendCell(buffer, cols ? -1 : CellRefToken.rowAt(this.lastRow, this.lastRowRelative, writer), rows ? -1 : CellRefToken.colAt(this.lastCol, this.lastColRelative, writer), this.lastRowRelative, this.lastColRelative);
   }

   public void emit(FormulaEncoder encoder) {
      encoder.writeToken(this.code);
      if (this.region != null) {
         encoder.writeShort(this.region.getNewIndex());
      }
      // the file holds the cells relative parts point at, not their offsets from the formula's cell
      TokenStream at = encoder instanceof TokenStream ? (TokenStream)encoder : null;
      // An encoder that is not a TokenStream gives offsets 0, so relative edges are written
      // unchanged; for a formula at row 10, a relative first row of 2 is written as 12.
      int r = at == null ? 0 : at.row;
      int c = at == null ? 0 : at.col;
      encoder.writeArea(this.firstRowRelative ? this.firstRow + r : this.firstRow, (short)(this.firstColRelative ? this.firstCol + c : this.firstCol), this.lastRowRelative ? this.lastRow + r : this.lastRow, (short)(this.lastColRelative ? this.lastCol + c : this.lastCol), this.firstRowRelative, this.firstColRelative, this.lastRowRelative, this.lastColRelative, 0, (short)0);
   }

   public boolean sameAs(RefToken other) {
      if (!super.sameAs(other)) {
         return false;
      }
      // super.sameAs has already checked that other has this class, so the cast cannot fail.
      RectBounds r = (RectBounds)other;
      // Regions are compared by identity, relying on the engine keeping each equal region once.
      return r.firstRow == this.firstRow && r.firstCol == this.firstCol && r.lastRow == this.lastRow && r.lastCol == this.lastCol && r.firstRowRelative == this.firstRowRelative && r.firstColRelative == this.firstColRelative && r.lastRowRelative == this.lastRowRelative && r.lastColRelative == this.lastColRelative && r.region == this.region;
   }

   public void hashInto(FormulaToken token) {
      super.hashInto(token);
      // Flags and region are left out of the hash; tokens that sameAs finds equal still hash
      // equal.
      token.addHash(this.firstRow);
      token.addHash(this.firstCol);
      token.addHash(this.lastRow);
      token.addHash(this.lastCol);
   }

   public void setUsed() {
      // Marks the region and, through it, its book as used, so renumbering gives them the index
      // that emit writes.
      if (this.region != null) {
         this.region.setNewIndexToUsed();
      }
   }

   public RefToken relocate(com.f1j.spreadsheet.BookCopyOptions options) {
      RectBounds copy = (RectBounds)ParseOutput.cloneToken(this);
      if (this.region != null) {
         // A local reference keeps no region in the copy; only a 3-D one has its region resolved
         // for the target.
         copy.region = BaseRef.resolveRange(this.region, options);
      }
      return copy;
   }
}
