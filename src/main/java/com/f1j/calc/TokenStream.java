package com.f1j.calc;

import com.quavivan.util.TextBuffer;

/**
 * Reads and writes the token bytes of formulas in file records. Reads start at pos and move it
 * on; the readXxxAt forms read at an offset from pos without moving. Extended token codes are
 * stored as 0x18 followed by the two-byte code.
 */
abstract class TokenStream extends FormulaEncoder {
   int row;
   int col;
   int flags;
   /** Second stream taking the array constants that follow the formula in its record. */
   TokenStream continuation;
   /** Writing a template: volatile formulas are not marked. */
   boolean isTemplate;
   boolean dirty;
   /** References to other books and names are held by index only (the program's own format). */
   boolean isNamedOnly;
   int formulaType;
   /**
    * The file's row and column counts; a last row or column equal to them stands for whole columns
    * or rows.
    */
   int maxRows = 65536;
   int maxCols = 256;
   int minRowBound;
   int minColBound;
   /** Kind of shared-key record being written (1 fields, 2 groupings, 3 virtual names, 4 pairs). */
   int recordKind;
   /** The token after the one being written. */
   RefToken nextToken;
   // Results of readRef: a cell gives row in refRow1 and column in refRow2; an area its rows
   // in refRow1 and refRow2 and its columns in refCol1 and refCol2. The flags tell which parts are
   // relative: row and column of a cell, or first row, first column, last row, last column.
   int refRow1;
   int refRow2;
   int refCol1;
   int refCol2;
   boolean refRel1;
   boolean refRel2;
   boolean refRel3;
   boolean refRel4;

   final int readByte() {
      return this.tokenBytes[this.pos++] & 0xFF;
   }

   final int readByteAt(int offset) {
      return this.tokenBytes[this.pos + offset] & 0xFF;
   }

   final int readUShortAt(int offset) {
      int p = this.pos + offset;
      // Low byte first: bytes 0x34, 0x12 read as 0x1234.
      return (this.tokenBytes[p] & 0xFF) | (this.tokenBytes[p + 1] & 0xFF) << 8;
   }

   final short readShortAt(int offset) {
      return (short)readUShortAt(offset);
   }

   final int readUShort() {
      int value = readUShortAt(0);
      this.pos += 2;
      return value;
   }

   final int readInt() {
      // The low half is read first, at the lower offset.
      int value = readUShortAt(0) | readUShortAt(2) << 16;
      this.pos += 4;
      return value;
   }

   final long readUInt() {
      // The mask keeps a high bit set in the file from making the value negative.
      return readInt() & 0xFFFFFFFFL;
   }

   final double readDouble() {
      long bits = 0;
      // Eight bytes, low byte first, so building starts with the last one.
      for (int i = 7; i >= 0; i--) {
         bits = bits << 8 | (this.tokenBytes[this.pos + i] & 0xFF);
      }
      this.pos += 8;
      return Double.longBitsToDouble(bits);
   }

   final void skip(int count) {
      this.pos += count;
   }

   /** The next token code. */
   final short nextToken() {
      int code = readByte();
      // An extended code: the two bytes after 0x18 are the code.
      if (code == 0x18) {
         return (short)readUShort();
      }
      return (short)code;
   }

   public void writeToken(short code) {
      // Codes that fit in a byte are written alone, so nextToken reads back what is written here.
      if (code > 0xFF) {
         writeByte(0x18);
         writeShort(code);
      } else {
         writeByte(code);
      }
   }

   /** Bytes that follow the code of an operand token, by its reference-class code. */
   static int tokenLength(short base) {
      switch (base) {
      case 0x23:
      case 0x24:
      case 0x2A:
      case 0x2C:
         return 4;
      case 0x25:
      case 0x2B:
      case 0x2D:
         return 8;
      case 0x26:
      case 0x27:
      case 0x28:
      case 0x39:
      case 0x3A:
      case 0x3C:
         return 6;
      case 0x29:
      case 0x2E:
      case 0x2F:
         return 2;
      case 0x3B:
      case 0x3D:
         return 10;
      // Codes not listed have no data counted here; a caller must not rely on 0 for them.
      default:
         return 0;
      }
   }

   /**
    * Reads a cell or area reference at offset from pos, without moving, and returns its length.
    * With relativeN the relative parts are offsets from the formula's row and column.
    */
   final int readRef(int offset, boolean isArea, boolean relativeN) {
      if (isArea) {
         int row1 = readUShortAt(offset);
         int row2 = readUShortAt(offset + 2);
         int col1 = readUShortAt(offset + 4);
         int col2 = readUShortAt(offset + 6);
         // A column word keeps the relative flags in bits 15 and 14 and the column in the low 14
         // bits.
         this.refRel1 = (col1 & 0x8000) != 0;
         this.refRel2 = (col1 & 0x4000) != 0;
         this.refRel3 = (col2 & 0x8000) != 0;
         this.refRel4 = (col2 & 0x4000) != 0;
         // With relativeN a relative row is a signed 16-bit offset: formula row 10 and stored
         // 0xFFFF give row 9.
         this.refRow1 = relativeN && this.refRel1 ? this.row + (short)row1 : row1;
         this.refRow2 = relativeN && this.refRel3 ? this.row + (short)row2 : row2;
         // A relative column offset is a signed byte: formula column 5 and a low byte of 0xFE give
         // column 3.
         this.refCol1 = relativeN && this.refRel2 ? this.col + (byte)col1 : col1 & 0x3FFF;
         this.refCol2 = relativeN && this.refRel4 ? this.col + (byte)col2 : col2 & 0x3FFF;
         // the file's last row and column are the sheet's: whole columns and whole rows
         this.refRow2 = this.refRow2 == this.maxRows ? 0x3FFFFFFF : this.refRow2;
         this.refCol2 = this.refCol2 == this.maxCols ? 0x7FFF : this.refCol2;
         if (!relativeN) {
            // a relative part is kept as its offset from the formula's cell
            this.refRow1 = this.refRel1 ? this.refRow1 - this.row & 0x3FFFFFFF : this.refRow1;
            this.refRow2 = this.refRel3 ? this.refRow2 - this.row & 0x3FFFFFFF : this.refRow2;
            this.refCol1 = this.refRel2 ? this.refCol1 - this.col & 0x7FFF : this.refCol1;
            this.refCol2 = this.refRel4 ? this.refCol2 - this.col & 0x7FFF : this.refCol2;
         }
         // 8 and 4 are the data lengths of area and cell references.
         return 8;
      }
      int r = readUShortAt(offset);
      int c = readUShortAt(offset + 2);
      this.refRel1 = (c & 0x8000) != 0;
      this.refRel2 = (c & 0x4000) != 0;
      // For a cell, refRow2 takes the column, as the fields' comment says.
      this.refRow1 = relativeN && this.refRel1 ? this.row + (short)r : r;
      this.refRow2 = relativeN && this.refRel2 ? this.col + (byte)c : c & 0x3FFF;
      if (!relativeN) {
         // a relative part is kept as its offset from the formula's cell
         this.refRow1 = this.refRel1 ? this.refRow1 - this.row & 0x3FFFFFFF : this.refRow1;
         this.refRow2 = this.refRel2 ? this.refRow2 - this.col & 0x7FFF : this.refRow2;
      }
      return 4;
   }

   /** An area: the sheet's last row and column are written as the file's (maxRows, maxCols). */
   public void writeArea(int row1, short col1, int row2, short col2, boolean row1Relative, boolean col1Relative, boolean row2Relative, boolean col2Relative, int sheet, short flags) {
      super.writeArea(row1, col1, row2 == 0x3FFFFFFF ? this.maxRows : row2, col2 == 0x7FFF ? (short)this.maxCols : col2, row1Relative, col1Relative, row2Relative, col2Relative, sheet, flags);
   }

   /** Reads a string written by writeString into buffer. */
   final void readString(TextBuffer buffer, boolean longLength) {
      // The length counts characters, not bytes.
      int length = longLength ? readUShort() : readByte();
      // Bit 0 of the option byte set means two bytes per character, low byte first.
      boolean wide = (readByte() & 1) != 0;
      buffer.clear();
      for (int i = 0; i < length; i++) {
         buffer.appendChar((char)(wide ? readUShort() : readByte()));
      }
   }

   /** Writes an attribute token (0x19 and its option byte, as one short) with no data. */
   final void setOption(int attribute) {
      // The attribute and its option byte go out as one short, followed by a zero short of data.
      writeShort(attribute);
      writeShort(0);
   }

   final void setRecordKind(int kind) {
      this.recordKind = kind;
   }

   final void setNextToken(RefToken token) {
      this.nextToken = token;
   }
}
