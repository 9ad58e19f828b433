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

      /** Numbers the first count sheets 0, 1, ... in order (a book's sheets are all written); returns how many. */
      public int renumber(int count) {
         // A count beyond the list is cut to its size.
         int n = Math.min(count, size());
         for (int i = 0; i < n; i++) {
            ((SheetEntry)get(i)).setNewIndex(i);
         }
         return n;
      }

      public void copy(SheetList other, CopyInfo info) {
         clear();
         for (int i = 0; i < other.size(); i++) {
            // New entries, so the copy carries the names but none of the indexes.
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
   /** Names in the book that formulas use (ExternalName). */
   public final SharedTable names = new SharedTable();
   private final ArrayList dependents = new ArrayList();
   /**
    * Never null: setName turns null into "", so name comparisons need no null check.
    */
   private String name = "";
   /** Kept when the engine is copied (CalcSession). */
   boolean retained = true;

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
      // A book known by name only never matches an open book, even with the same name.
      if (this.external != external) {
         return false;
      }
      // When either side has a book, only identity decides; the names are not compared.
      if (book != null || this.book != null) {
         return book == this.book;
      }
      // A null name matches nothing.
      return name != null && name.equalsIgnoreCase(this.name);
   }

   /** Records a book that depends on this one; false when it was known already. */
   public boolean addDependent(BookImpl dependent) {
      // Each book is kept once; a null is ignored.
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
      // A closed book keeps the name and sheets taken last time.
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
         SheetImpl sheet = this.book.sheets[i];
         this.sheetList.add(new SheetEntry(sheet.getName()));
      }
   }

   public int getSheetCount() {
      // Counts the book's sheets without building the list.
      if (this.book != null && this.sheetList.isEmpty()) {
         return this.book.getSheetCount();
      }
      return this.sheetList.size();
   }

   public SheetEntry getSheetEntry(int index) {
      // The list is built on first use; an index outside it throws from the list.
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
         // Case is ignored and the first match wins; a null name gives -1.
         if (getSheetEntry(i).name.equalsIgnoreCase(sheetName)) {
            return i;
         }
      }
      return -1;
   }

   public SheetEntry getSheet(int index) {
      return getSheetEntry(index);
   }

   public ExternalName getName(int index) {
      return (ExternalName)this.names.get(index);
   }

   public int getNameCount() {
      return this.names.getSize();
   }

   /** Index in the sheet list of the book's sheet with that number, or -1. */
   public int mapSheet(int sheetNumber) {
      if (this.book == null || sheetNumber < 0 || sheetNumber >= this.book.getSheetCount()) {
         return -1;
      }
      // Goes through the sheet name, so the index is the one in the kept list, not the book's
      // number.
      return indexOfSheet(this.book.sheets[sheetNumber].getName());
   }

   public int findSheet(String sheetName) {
      return indexOfSheet(sheetName);
   }

   /** The book reading formulas that refer to this one becomes one of its dependents. */
   public void attach(BookImpl dependent) {
      // The engine is told only when the book was not a dependent already.
      if (addDependent(dependent)) {
         this.engine.invalidateSupBooks();
      }
   }

   /** Forgets the sheets and names kept for the book. */
   public void clear() {
      this.sheetList.clear();
      this.names.clear();
   }

   public void setRetained(boolean retained) {
      this.retained = retained;
   }

   /** Retained when retained is set and the book's sheets are in the selection. */
   public void setRetainedIn(boolean retained, com.f1j.spreadsheet.MultiSelection sheets) {
      boolean inSelection = false;
      if (this.book != null && sheets != null) {
         // Stops at the first sheet found in the selection.
         for (int i = 0; i < this.book.getSheetCount() && !inSelection; i++) {
            inSelection = sheets.containsSheet(this.book.sheets[i]);
         }
      }
      // With no book or no selection this is always false.
      this.retained = retained && inSelection;
   }

   public String getSheetName(int index) {
      return getSheetEntry(index).name;
   }

   /**
    * The name of the book with the text, local to the sheet at sheetIndex (-1 for the book),
    * added to the names formulas use when it is not there yet.
    */
   public ExternalName getExternalName(Group group, String text, int sheetIndex) {
      for (int i = 0; i < this.names.getSize(); i++) {
         ExternalName name = getName(i);
         // A null name matches only a null text; other names are compared ignoring case.
         if (name.sheetIndex == sheetIndex && (name.name == null ? text == null : name.name.equalsIgnoreCase(text))) {
            return name;
         }
      }
      ExternalName name = new ExternalName(text);
      name.sheetIndex = sheetIndex;
      if (this.addIn && text != null) {
         // Names in the add-in book are functions, looked up by text in the group's UI locale.
         name.function = FormulaFunction.find(FunctionIndex.forLocale(group, group.getUILocale()), text, group);
      }
      // The new name's index is its position in names.
      name.setNewIndex(this.names.add(name));
      return name;
   }
}
