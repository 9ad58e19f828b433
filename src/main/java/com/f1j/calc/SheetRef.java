package com.f1j.calc;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Group;
import com.quavivan.util.IndexObj;

import java.util.ArrayList;

/**
 * A book that formulas refer to: an open book, another book known by name only, or the add-in
 * pseudo-book. It keeps the book's sheet names (so references survive while the book is closed),
 * the names defined in it that formulas use, and the books whose formulas depend on it.
 */
public class SheetRef extends IndexObj {
   /** One sheet of the book, by name. */
   public static class SheetEntry extends IndexObj {
      public String name;

      public SheetEntry(String name) {
         this.name = name;
      }
   }

   /** The sheet names of a book, in order. */
   public static class SheetList extends ArrayList {
      public int getSize() {
         return size();
      }

      public void copy(SheetList other, CopyInfo info) {
         clear();
         for (int i = 0; i < other.size(); i++) {
            add(new SheetEntry(((SheetEntry)other.get(i)).name));
         }
      }
   }

   public final CalcEngine engine;
   public BookImpl book;
   /** Known by name only, not open. */
   public boolean external;
   /** The add-in pseudo-book: its names are functions. */
   public boolean addIn;
   public final SheetList sheetList = new SheetList();
   /** Names in the book that formulas use. */
   public final ArrayList names = new ArrayList();
   private final ArrayList dependents = new ArrayList();
   private String name = "";

   public SheetRef(CalcEngine engine) {
      this.engine = engine;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name != null ? name : "";
   }

   /** The same book, or for books not open the same name (ignoring case). */
   public boolean matches(BookImpl book, boolean external, String name) {
      if (this.external != external) {
         return false;
      }
      if (book != null || this.book != null) {
         return book == this.book;
      }
      return name != null && name.equalsIgnoreCase(this.name);
   }

   /** Records a book that depends on this one; false when it was known already. */
   public boolean addDependent(BookImpl dependent) {
      if (dependent == null || this.dependents.contains(dependent)) {
         return false;
      }
      this.dependents.add(dependent);
      return true;
   }

   public void removeDependent(BookImpl dependent) {
      this.dependents.remove(dependent);
   }

   public BookImpl getDependent(int index) {
      return (BookImpl)this.dependents.get(index);
   }

   public int getDependentCount() {
      return this.dependents.size();
   }

   public boolean refersTo(BookImpl book) {
      return this.book == book || this.dependents.contains(book);
   }

   /** Takes the name and sheet names of the book again when it is open. */
   public void refresh(Group group) {
      if (this.book != null && !this.book.closed) {
         setName(this.book.getName());
         initSheets(group);
      }
   }

   public void initSheets(Group group) {
      if (this.book == null) {
         return;
      }
      this.sheetList.clear();
      int count = this.book.getSheetCount();
      for (int i = 0; i < count; i++) {
         SheetImpl sheet = this.book.getSheet(i);
         this.sheetList.add(new SheetEntry(sheet.getName()));
      }
   }

   public int getSheetCount() {
      if (this.book != null && this.sheetList.isEmpty()) {
         return this.book.getSheetCount();
      }
      return this.sheetList.size();
   }

   public SheetEntry getSheetEntry(int index) {
      if (this.sheetList.isEmpty() && this.book != null) {
         initSheets(this.book.getGroup());
      }
      return (SheetEntry)this.sheetList.get(index);
   }

   public SheetEntry getSheetEntry(short index) {
      return getSheetEntry((int)index);
   }

   /** Index of the sheet with the name, or -1. */
   public int indexOfSheet(String sheetName) {
      for (int i = 0; i < getSheetCount(); i++) {
         if (getSheetEntry(i).name.equalsIgnoreCase(sheetName)) {
            return i;
         }
      }
      return -1;
   }
}
