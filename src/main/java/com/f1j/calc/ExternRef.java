package com.f1j.calc;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.ExternLink;
import com.f1j.spreadsheet.RecordWriter;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.IndexObj;
import java.util.Locale;

/**
 * A reference to another place read from a file record in the program's own format: a block of
 * cells (kind 0, with its rows and columns), a defined name (kind 1) or a built-in name (kind 2),
 * in a book and sheet given by name. resolve finds the region or name it means once the books
 * are loaded; equal references are kept once by the engine (CalcEngine.externRefs).
 */
class ExternRef extends IndexObj implements ExternLink {
   final CalcEngine engine;
   final short kind;
   int grbit;
   int firstRow;
   int lastRow;
   int firstCol;
   int lastCol;
   String name;
   final boolean defined;
   Object source;
   String bookName;
   String sheetName;
   /** What the reference means, once resolved. */
   RegionRef region;

   ExternRef(CalcEngine engine, int grbit, int first, int last, int original, boolean defined) {
      this.engine = engine;
      this.kind = 0;
      this.grbit = grbit;
      this.firstRow = grbit;
      this.lastRow = last;
      this.firstCol = first;
      this.lastCol = original;
      this.defined = defined;
   }

   ExternRef(CalcEngine engine, short kind, String name, boolean defined) {
      this.engine = engine;
      this.kind = kind;
      this.name = name;
      this.defined = defined;
   }

   /** Takes the book and sheet the record names; null book means the book being read. */
   void init(CalcEngine engine, BookImpl book, Object source, String bookName, String sheetName) {
      this.source = source;
      this.bookName = bookName;
      this.sheetName = sheetName;
   }

   /** Finds the region of the named book and sheet, for a sheet of the book being read or for all. */
   void resolve(CalcEngine engine, BookImpl book, SheetImpl sheet) {
      BookImpl target = this.bookName == null ? book : engine.cache.findBook(this.bookName);
      SheetRef sheetRef = engine.findSheetRef(target, target == null, this.bookName, book);
      int index = this.sheetName == null ? (sheet != null ? sheet.getSheetNumber() : -2) : sheetRef.indexOfSheet(this.sheetName);
      this.region = engine.findRegionRef(sheetRef, index, index);
   }

   public String getSheetName() {
      return this.kind == 0 && this.bookName == null ? this.sheetName : null;
   }

   public CellRange getArea() {
      return new CellRange(this.firstRow, this.firstCol, this.lastRow, this.lastCol);
   }

   /** Writes the record as it was read. */
   void write(RecordWriter out, ExternLink data) throws Exception {
      if (this.kind == 0) {
         out.writeShort((short)this.firstRow);
         out.writeShort((short)this.lastRow);
         out.writeShort((short)this.firstCol);
         out.writeShort((short)this.lastCol);
      } else {
         out.writeNamedString(this.name);
      }
      String path = this.bookName == null ? "" : "\u0001[" + this.bookName + "]" + (this.sheetName == null ? "" : this.sheetName);
      out.writeShort((short)path.length());
      if (path.length() > 0) {
         out.writeString(path);
      }
   }

   public int hashCode() {
      return this.kind * 31 + this.firstRow * 7 + this.firstCol + (this.name != null ? this.name.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode() : 0) + (this.bookName != null ? this.bookName.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode() : 0);
   }

   public boolean equals(Object other) {
      if (!(other instanceof ExternRef)) {
         return false;
      }
      ExternRef r = (ExternRef)other;
      return r.kind == this.kind && r.firstRow == this.firstRow && r.lastRow == this.lastRow && r.firstCol == this.firstCol && r.lastCol == this.lastCol
         && same(r.name, this.name) && same(r.bookName, this.bookName) && same(r.sheetName, this.sheetName);
   }

   private static boolean same(String a, String b) {
      return a == null ? b == null : a.equalsIgnoreCase(b);
   }
}
