/*
 * Base of reference tokens that carry a RegionRef, which is a sheet list (SheetRef) plus a first
 * and a last sheet index. Subclasses share its equality and hashing on that region, and its
 * relocation of the region when formulas are copied between sheets or books. They also share its
 * text output of a book and sheet prefix and its binary output of the sheet indexes. resolveRange
 * picks a region in the target engine, applyTo and writeSheetPrefix render the prefix into the
 * writer's next buffer, and emit encodes the region either as one index or as sheet indexes.
 */
package com.f1j.calc;

import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.quavivan.util.CellValue;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.WeightTable;

public abstract class BaseRef extends RefToken {
   /**
    * sameAs compares this by identity, so two tokens are equal only when they hold the same
    * RegionRef object; hashInto and the other members dereference it, so it must not be null.
    */
   public RegionRef range;

   public int getTypeCode() {
      return super.getTypeCode() | 262144;
   }

   public boolean sameAs(RefToken other) {
      if(!super.sameAs(other)) {
         return false;
      } else {
         BaseRef ref = (BaseRef)other;
         return this.range == ref.range;
      }
   }

   public void hashInto(FormulaToken token) {
      super.hashInto(token);
      token.addHash(this.range.hashCode());
   }

   public RegionRef resolveRange(BookCopyOptions options) {
      return resolveRange(range, options);
   }

   /** The region a reference to range takes in the copy options' target. */
   static RegionRef resolveRange(RegionRef range, BookCopyOptions options) {
      SheetRef sheetRef = range.sheetRef;
      boolean sameSheet = false;
      // A sheet-scoped name copy whose range covers exactly the one source sheet is moved onto the
      // target sheet instead of keeping its own sheet reference.
      if(options.isSheetScoped() && options.isNameCopy()) {
         sameSheet = sheetRef.book == options.getSourceBook() && range.firstSheet == range.lastSheet && (int)range.firstSheet == options.getSourceSheet().getSheetNumber();
      }

      if(sameSheet || options.hasTargetBook()) {
         // Across books the region is rebuilt in the target engine; otherwise the same region
         // object is returned.
         if(options.isCrossBook()) {
            CalcEngine sourceEngine = (CalcEngine)options.getSourceBook().getFormulaEngine();
            CalcEngine targetEngine = (CalcEngine)options.getTargetBook().getFormulaEngine();
            // When moving onto the target sheet, the book name is empty and both indexes become
            // the target sheet's number, e.g. a range on source sheet 2 copied to target sheet 5
            // gives first = last = 5.
            String bookName = sameSheet?"":sheetRef.getName();
            int first = sameSheet?options.getTargetSheet().getSheetNumber():range.firstSheet;
            int last = sameSheet?first:range.lastSheet;
            // With index mapping, references into the source book point at the target book;
            // otherwise the book is looked up by name in the target engine's cache and may be
            // null.
            BookImpl book = sameSheet?options.getTargetBook():(options.isIndexMapped() && sheetRef.book == options.getSourceBook()?options.getTargetBook():targetEngine.cache.findBook(bookName));
            SheetRef newRef = targetEngine.findSheetRef(book, sheetRef.addIn, bookName, options.getTargetBook());
            // A sheet list with no sheets is filled from the book's own sheets when that book is
            // present and not loading, otherwise copied from the source list.
            if(newRef.getSheetCount() == 0) {
               if(book != null && !book.loading) {
                  newRef.initSheets(options.getTargetBook().getGroup());
               } else {
                  newRef.sheetList.copy(sheetRef.sheetList, options);
               }
            }

            // Sheet indexes are mapped again by name unless the books share index mapping or the
            // range was moved to the target sheet.
            if(!sameSheet && (!options.isIndexMapped() || book != options.getTargetBook())) {
               // Negative indexes are kept; non-negative ones become the position of the same
               // sheet name in the new list, e.g. source index 0 named Data becomes 3 if Data is
               // fourth in the target list.
               if(first >= 0) {
                  first = newRef.indexOfSheet(sheetRef.getSheetEntry(first).name);
               }

               if(last >= 0) {
                  last = newRef.indexOfSheet(sheetRef.getSheetEntry(last).name);
               }
            }

            return targetEngine.findRegionRef(newRef, first, last);
         } else {
            // Same-engine copy: when the two books have different related-book sets and this range
            // refers to the target book, the target's supporting book list is invalidated; this is
            // skipped while the target is loading.
            if(!options.getTargetBook().loading && options.getSourceBook().relatedBooks != options.getTargetBook().relatedBooks && range.sheetRef.refersTo(options.getTargetBook())) {
               options.getTargetBook().invalidateSupBooks();
            }

            return range;
         }
      } else {
         return range;
      }
   }

   /**
    * Appends the prefix to the next buffer and advances writer.row2. The whole prefix is quoted
    * when the weight table says any part needs quotes, and brackets wrap the book only when a
    * sheet follows: book Sales.xls with sheets Jan to Mar gives [Sales.xls]Jan:Mar!, and a book
    * alone gives Sales.xls!.
    */
   void writeSheetPrefix(FormulaWriter writer, String bookName, String firstSheet, String lastSheet) {
      TextBuffer buffer = writer.buffers[++writer.row2];
      WeightTable table = WeightTable.getWeightTable(writer.engine.group, writer.localeInfo.m_lcidFormat);
      boolean quoted = table.needsQuotes(bookName) || table.needsQuotes(firstSheet) || table.needsQuotes(lastSheet);
      if(quoted) {
         buffer.appendChar('\'');
      }

      if(bookName != null) {
         if(firstSheet != null) {
            buffer.appendChar('[');
         }

         buffer.appendQuotedString(table, bookName, quoted);
         if(firstSheet != null) {
            buffer.appendChar(']');
         }
      }

      if(firstSheet != null) {
         buffer.appendQuotedString(table, firstSheet, quoted);
         if(lastSheet != null) {
            buffer.appendChar(':');
            buffer.appendQuotedString(table, lastSheet, quoted);
         }
      }

      if(quoted) {
         buffer.appendChar('\'');
      }

      buffer.appendChar('!');
   }

   public void applyTo(FormulaWriter writer) {
      BookImpl book = ((EvalContext)writer).book;
      RegionRef region = this.range;
      String bookName = null;
      String firstName = null;
      String lastName = null;
      short first = region.firstSheet;
      short last = region.lastSheet;
      SheetRef sheetRef = region.sheetRef;
      // Index -1 at either end means no sheet; that case writes a localized format name token
      // instead of a prefix.
      if(first != -1 && last != -1) {
         if(sheetRef.book == book) {
            if(first >= 0) {
               firstName = book.getSheet(first).getName();
               // The last sheet is written only for a span of several sheets, so a one-sheet range
               // gives Sheet1! and not Sheet1:Sheet1!.
               if(last > first) {
                  lastName = book.getSheet(last).getName();
               }
            } else {
               // A negative index other than -1 in the writer's own book writes the book's own
               // name as the sheet part.
               firstName = book.getName();
            }
         } else {
            bookName = sheetRef.getName();
            if(first >= 0) {
               firstName = sheetRef.getSheetEntry(first).name;
               if(last > first) {
                  lastName = sheetRef.getSheetEntry(last).name;
               }
            }
         }

         this.writeSheetPrefix(writer, bookName, firstName, lastName);
      } else {
         Group group = book.getGroup();
         com.quavivan.util.WeightedString token = CellValue.getFormatNameToken((short)4, group, writer.localeInfo.m_lcidUI);
         TextBuffer buffer = writer.buffers[++writer.row2];
         buffer.appendAllBytes(token);
      }

   }

   public void emit(FormulaEncoder encoder) {
      encoder.beginToken(this.getTokenCode());
      RegionRef region = this.range;
      // Native format writes the region's new index as one int; the other format writes sheet
      // indexes as shorts.
      if(encoder.nativeFormat) {
         encoder.writeInt(region.getNewIndex());
      } else {
         SheetRef sheetRef = region.sheetRef;
         int first = region.firstSheet;
         int last = region.lastSheet;
         if(sheetRef.book == encoder.book) {
            int size = sheetRef.sheetList.getSize();
            int index;
            // Own book: the leading short is minus the first sheet's new index minus one, so new
            // index 2 gives -3; an index outside the sheet list sets all three values to -1. The
            // layout is that short, 6 zero bytes, the constant 1, then first and last.
            if(first >= 0 && first < size && last >= 0 && last < size) {
               index = -sheetRef.getSheetEntry(first).getNewIndex() - 1;
            } else {
               last = -1;
               first = -1;
               index = -1;
            }

            encoder.writeShort(index);
            encoder.writeZeros(6);
            encoder.writeShort(1);
            encoder.writeShort(first);
            encoder.writeShort(last);
         } else {
            // Other book: indexes become their new index plus one; the pair -2,-2 is kept as is,
            // and any other negative pair becomes -1,-1. The layout is first, 10 zero bytes, then
            // last.
            if(first >= 0 && last >= 0) {
               first = sheetRef.getSheetEntry(first).getNewIndex() + 1;
               last = sheetRef.getSheetEntry(last).getNewIndex() + 1;
            } else if(first != -2 || last != -2) {
               last = -1;
               first = -1;
            }

            encoder.writeShort(first);
            encoder.writeZeros(10);
            encoder.writeShort(last);
         }
      }

   }

   /**
    * Marks the region as used so that it has a new index; native emit writes that index.
    */
   public void setUsed() {
      this.range.setNewIndexToUsed();
   }

   /**
    * The region must be a RangeBase; the cast throws for any other RegionRef.
    */
   public boolean isSingleCell() {
      return ((RangeBase)this.range).singleCell;
   }

   public BaseRef(RegionRef range, short code, int options) {
      super(code, options);
      this.range = range;
   }
}
