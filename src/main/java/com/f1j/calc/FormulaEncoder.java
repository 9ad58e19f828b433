package com.f1j.calc;

import com.f1j.spreadsheet.BookImpl;

/**
 * Writes formula tokens in file format into a growing byte buffer, little-endian as the .xls
 * format stores them.
 */
public abstract class FormulaEncoder extends Base {
   public byte[] tokenBytes;
   public int pos;
   /** The book being written; references into it are written as local. */
   public BookImpl book;
   /** References are held by index only (BIFF8), rather than in BIFF5's long forms. */
   public boolean nativeFormat;
   /** Whether relative-position tokens (shared formula headers) are written. */
   public boolean relativeRefs;

   /**
    * Grows by at least double, so a long run of small writes copies the buffer only a few times.
    * The first buffer is at least 1024 bytes; for example, length 1024 with pos 1020 and count 8
    * grows to 2048.
    */
   public void ensureCapacity(int count) {
      if (this.tokenBytes == null) {
         this.tokenBytes = new byte[Math.max(1024, count)];
      } else if (this.pos + count > this.tokenBytes.length) {
         // Only the bytes up to pos are copied, since the rest of the old buffer was never
         // written.
         byte[] grown = new byte[Math.max(this.tokenBytes.length * 2, this.pos + count)];
         System.arraycopy(this.tokenBytes, 0, grown, 0, this.pos);
         this.tokenBytes = grown;
      }
   }

   public void writeByte(int value) {
      ensureCapacity(1);
      this.tokenBytes[this.pos++] = (byte)value;
   }

   public void writeShort(int value) {
      ensureCapacity(2);
      // Only the low 16 bits are kept, low byte first: 0x1234 is written as 34 12.
      this.tokenBytes[this.pos++] = (byte)value;
      this.tokenBytes[this.pos++] = (byte)(value >> 8);
   }

   /** An index of a reference token (sheet, name): two bytes, as the file keeps it. */
   public void writeInt(int value) {
      writeShort(value);
   }

   public void writeDouble(double value) {
      // The 8 bytes of the IEEE bit pattern go out low byte first, as the file stores a number.
      long bits = Double.doubleToLongBits(value);
      ensureCapacity(8);
      for (int i = 0; i < 8; i++) {
         this.tokenBytes[this.pos++] = (byte)(bits >> (8 * i));
      }
   }

   public void writeZeros(int count) {
      ensureCapacity(count);
      for (int i = 0; i < count; i++) {
         this.tokenBytes[this.pos++] = 0;
      }
   }

   public void writeBytes(byte[] bytes, int count) {
      ensureCapacity(count);
      System.arraycopy(bytes, 0, this.tokenBytes, this.pos, count);
      this.pos += count;
   }

   /** A token code: one byte, or the two bytes of an extended code. */
   public void writeToken(short code) {
      // A code above 0xFF takes two bytes, low byte first; any other code takes one.
      if (code > 0xFF) {
         writeShort(code);
      } else {
         writeByte(code);
      }
   }

   public void beginToken(short code) {
      writeToken(code);
   }

   /**
    * A string: its length (a byte, or two bytes when longLength), a flags byte (0 for 8-bit, 1 for
    * 16-bit characters) and the characters.
    */
   public void writeString(char[] chars, boolean longLength) {
      // The length is written before the characters are checked; the flags byte then tells how
      // many bytes each character takes.
      int length = chars.length;
      if (longLength) {
         writeShort(length);
      } else {
         writeByte(length);
      }
      // One character above 0xFF makes the whole string 16-bit, so "abc" gives 3, 0, a, b, c,
      // while a wide string takes two bytes a character.
      boolean wide = false;
      for (int i = 0; i < length; i++) {
         if (chars[i] > 0xFF) {
            wide = true;
            break;
         }
      }
      writeByte(wide ? 1 : 0);
      for (int i = 0; i < length; i++) {
         if (wide) {
            writeShort(chars[i]);
         } else {
            writeByte(chars[i]);
         }
      }
   }

   /**
    * An area: first and last row (two bytes each), then first and last column, each with bit 15
    * set for a relative row and bit 14 for a relative column.
    */
   public void writeArea(int row1, short col1, int row2, short col2, boolean row1Relative, boolean col1Relative, boolean row2Relative, boolean col2Relative, int sheet, short flags) {
      writeShort(row1);
      writeShort(row2);
      // Columns keep their low 14 bits, leaving bits 15 and 14 for the flags: column 3 with a
      // relative row and column becomes 0xC003.
      writeShort((col1 & 0x3FFF) | (row1Relative ? 0x8000 : 0) | (col1Relative ? 0x4000 : 0));
      writeShort((col2 & 0x3FFF) | (row2Relative ? 0x8000 : 0) | (col2Relative ? 0x4000 : 0));
   }
}
