package com.f1j.calc;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.TextBuffer;

/**
 * A reference to one cell, A1 or $A$1, optionally on other sheets (region). An absolute row or
 * column is kept as its position, a relative one as the offset from the formula's cell, so the
 * formula reads alike wherever it is copied.
 */
public class CellRefToken extends RefToken {
   public int row;
   public int column;
   public boolean rowRelative;
   public boolean columnRelative;
   /** Whether an operator or function may be folded into the reference (see FormulaCompiler). */
   public boolean foldable = true;
   RegionRef region;

   public CellRefToken(short code, int position) {
      super(code, position);
   }

   public void setReference(int column, int row, boolean columnRelative, boolean rowRelative) {
      this.column = column;
      this.row = row;
      this.columnRelative = columnRelative;
      this.rowRelative = rowRelative;
   }

   /** The code with the reference class, whatever class the token has now. */
   public final short getBaseCode() {
      return getTokenBase(this.code);
   }

   public boolean isReference() {
      return true;
   }

   public boolean isCellReference() {
      return true;
   }

   public RegionRef getRegionRef() {
      return this.region;
   }

   /** A local reference given a region becomes a 3-D one (36 to 58, 37 to 59, class kept). */
   public void setRegionRef(RegionRef region) {
      // The region == null check keeps a second call from adding 22 again.
      if (this.region == null && getTypeCode() == 36) {
         this.code += 22;
      }
      this.region = region;
   }

   public int getFirstRow() {
      return this.row;
   }

   public int getLastRow() {
      return this.row;
   }

   public int getFirstCol() {
      return this.column;
   }

   public int getLastCol() {
      return this.column;
   }

   public boolean isFirstRowRelative() {
      return this.rowRelative;
   }

   public boolean isLastRowRelative() {
      return this.rowRelative;
   }

   public boolean isFirstColRelative() {
      return this.columnRelative;
   }

   public boolean isLastColRelative() {
      return this.columnRelative;
   }

   public void setFirstRow(int row) {
      this.row = row;
   }

   public void setLastRow(int row) {
      this.row = row;
   }

   public void setFirstCol(int col) {
      this.column = col;
   }

   public void setLastCol(int col) {
      this.column = col;
   }

   public void fixup(CalcEngine engine) {
      engine.relocateRef(this);
   }

   /**
    * The sheet the reference is on: the region's first sheet, else the formula's sheet; null when
    * the region's sheets were deleted (-1, see CalcEngine.fixupSheets).
    */
   static SheetImpl sheetOf(RegionRef region, CalcContext context) {
      if (region != null && region.firstSheet == -1 && region.sheetRef != null) {
         return null;
      }
      // With no loaded book (book null) or a negative first sheet, the formula's own sheet is
      // used.
      if (region == null || region.sheetRef == null || region.sheetRef.book == null || region.firstSheet < 0) {
         return context.sheet;
      }
      return region.sheetRef.book.sheets[region.firstSheet];
   }

   /** The last sheet of a region over several sheets (Sheet2:Sheet3!A1), else the first one. */
   static SheetImpl lastSheetOf(RegionRef region, SheetImpl first) {
      return first != null && region != null && region.sheetRef != null && region.sheetRef.book != null && region.firstSheet >= 0 && region.lastSheet > region.firstSheet ? region.sheetRef.book.sheets[region.lastSheet] : first;
   }

   /** Pushes the reference, or the cell's value when the token has the value class. */
   public void writeTo(CalcContext context) {
      Operand slot = context.getResult();
      SheetImpl sheet = sheetOf(this.region, context);
      if (sheet == null) {
         // Error 4 is set when the sheet is gone; a value-class token still evaluates the slot
         // afterwards.
         slot.setError((short)4);
      } else {
         slot.setRefAt(sheet, rowAt(this.row, this.rowRelative, context), colAt(this.column, this.columnRelative, context));
         slot.sheet2 = lastSheetOf(this.region, sheet);
      }
      if (this.classCode == CLASS_VALUE) {
         slot.evaluate(context);
      }
   }

   public void applyTo(FormulaWriter writer) {
      // Each reference takes the next buffer, so row2 is advanced before use.
      TextBuffer buffer = writer.buffers[++writer.row2];
      buffer.clear();
      appendSheetPrefix(buffer, this.region, writer.book);
      appendCell(buffer, rowAt(this.row, this.rowRelative, writer), colAt(this.column, this.columnRelative, writer), this.rowRelative, this.columnRelative);
   }

   /** A relative row is kept as an offset from the formula's cell (see FormulaParser.parseCellRef). */
   static int rowAt(int row, boolean relative, EvalContext at) {
      // Offset -2 from row 5 gives 3; a sum below 0 wraps instead of staying negative, -1 becoming
      // 0x3FFFFFFF.
      return relative ? row + at.getRow() & 0x3FFFFFFF : row;
   }

   static int colAt(int col, boolean relative, EvalContext at) {
      // Columns wrap within 0x7FFF, so -1 becomes 32767.
      return relative ? col + at.getCol() & 0x7FFF : col;
   }

   static void appendSheetPrefix(TextBuffer buffer, RegionRef region, BookImpl book) {
      if (region == null || region.sheetRef == null || region.firstSheet < 0) {
         return;
      }
      SheetRef sheets = region.sheetRef;
      StringBuffer prefix = new StringBuffer();
      // The book name is written only for another book's sheets.
      if (sheets.book != book) {
         prefix.append('[').append(sheets.getName()).append(']');
      }
      prefix.append(sheets.getSheetEntry(region.firstSheet).name);
      // A single sheet, or a lastSheet below 0, gives no :Last part.
      if (region.lastSheet != region.firstSheet && region.lastSheet >= 0) {
         prefix.append(':').append(sheets.getSheetEntry(region.lastSheet).name);
      }
      String text = prefix.toString();
      boolean quote = false;
      for (int i = 0; i < text.length(); i++) {
         // Any character besides letters, digits, _, ., :, [ and ] forces quotes.
         if (!Character.isLetterOrDigit(text.charAt(i)) && text.charAt(i) != '_' && text.charAt(i) != '.' && ":[]".indexOf(text.charAt(i)) < 0) {
            quote = true;
         }
      }
      if (quote) {
         // Quotes inside are doubled: a'b becomes 'a''b'.
         buffer.appendString("'" + text.replace("'", "''") + "'");
      } else {
         buffer.appendString(text);
      }
      buffer.appendChar('!');
   }

   /** A1 notation: $ marks the parts that do not move; a part below 0 is left out. */
   static void appendCell(TextBuffer buffer, int row, int col, boolean rowRelative, boolean colRelative) {
      if (col >= 0) {
         buffer.appendString((colRelative ? "" : "$") + columnName(col));
      }
      if (row >= 0) {
         buffer.appendString((rowRelative ? "" : "$") + (row + 1));
      }
   }

   static String columnName(int col) {
      StringBuffer name = new StringBuffer();
      // Bijective base 26: column 27 gives n 28, digit 1 (B), then n 1, digit 0 (A), so AB.
      int n = col + 1;
      while (n > 0) {
         int digit = (n - 1) % 26;
         name.insert(0, (char)('A' + digit));
         n = (n - 1) / 26;
      }
      return name.toString();
   }

   public void emit(FormulaEncoder encoder) {
      encoder.writeToken(this.code);
      if (this.region != null) {
         encoder.writeShort(this.region.getNewIndex());
      }
      // the file holds the cell a relative part points at, not its offset from the formula's cell
      TokenStream at = encoder instanceof TokenStream ? (TokenStream)encoder : null;
      // Only a TokenStream knows the formula's cell; other encoders get the stored offset.
      encoder.writeShort(this.rowRelative && at != null ? this.row + at.row : this.row);
      // Low 14 bits hold the column, 0x8000 marks a relative row, 0x4000 a relative column;
      // outside a TokenStream, relative column 2 with an absolute row writes 0x4002.
      encoder.writeShort((this.columnRelative && at != null ? this.column + at.col : this.column) & 0x3FFF | (this.rowRelative ? 0x8000 : 0) | (this.columnRelative ? 0x4000 : 0));
   }

   public boolean sameAs(RefToken other) {
      if (!super.sameAs(other)) {
         return false;
      }
      CellRefToken ref = (CellRefToken)other;
      // Regions are compared by identity, not by content.
      return ref.row == this.row && ref.column == this.column && ref.rowRelative == this.rowRelative && ref.columnRelative == this.columnRelative && ref.region == this.region;
   }

   public void hashInto(FormulaToken token) {
      // Flags and region stay out of the hash; sameAs still tells such tokens apart.
      super.hashInto(token);
      token.addHash(this.row);
      token.addHash(this.column);
   }

   public void setUsed() {
      if (this.region != null) {
         this.region.setNewIndexToUsed();
      }
   }

   public RefToken relocate(com.f1j.spreadsheet.BookCopyOptions options) {
      // Only the region is re-resolved for the copy.
      CellRefToken copy = (CellRefToken)ParseOutput.cloneToken(this);
      if (this.region != null) {
         copy.region = BaseRef.resolveRange(this.region, options);
      }
      return copy;
   }
}
