/*
 * Token for a name in another book or in an add-in, held as an ExternalName or, when that is null,
 * directly as a CellData. Its region comes from BaseRef, and the SheetRef constructor builds it
 * with sheet indexes -2,-2. Evaluation follows the name's definition on the right sheet; for
 * add-ins it returns the name or its function instead. Relocation turns it into a local name when
 * the target book owns the region, or otherwise into an external name of the region's sheet list.
 */
package com.f1j.calc;

import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

public class ExternalCellRef extends BaseRef {
   public ExternalName externalName;
   public CellData cell;

   /**
    * There are four cases. With no target book both fields are kept. A region in the target book
    * gets a local CellData from the cell itself, by resolving it, or by defining the qualified
    * name. A plain cell going to another book becomes an external name, and an external name is
    * rebuilt when the sheet list changes.
    */
   public RefToken relocate(BookCopyOptions options) {
      RegionRef region = this.resolveRange(options);
      CellData newCell = null;
      ExternalName newName = null;
      BookImpl target = options.getTargetBook();
      if(target == null) {
         newCell = this.cell;
         newName = this.externalName;
      } else if(region.sheetRef.book == target) {
         if(this.externalName == null) {
            newCell = CellRef2.resolve(this.cell, options);
         } else if(this.cell != null && this.cell.getBook() == target) {
            newCell = this.cell;
         } else {
            String text = this.externalName.name;
            // A sheet-scoped external name is qualified as Sheet!Name before being looked up or
            // defined in the target, e.g. sheet index 1 named Q2 with name Rate gives Q2!Rate.
            if(this.externalName.sheetIndex >= 0) {
               text = (new StringBuffer()).append(super.range.sheetRef.getSheetName(this.externalName.sheetIndex)).append('!').append(text).toString();
            }

            newCell = target.getDefinedNameCell(text);
            if(newCell == null) {
               try {
                  target.defineName(null, null, 0, 0, text, null, target.getGroup().getBasicLocaleInfo(536870912), true);
                  newCell = target.getDefinedNameCell(text);
               } catch (F1Exception e) {
                  // the name could not be defined; the reference stays external as it was
                  return new ExternalCellRef(super.range, this.cell, this.externalName, this.getTokenCode(), this.getOptions());
               }
            }
         }
      } else if(this.externalName == null) {
         String text = this.cell.getName();
         int sheetNumber = this.cell.sheet == null?-1:this.cell.sheet.getSheetNumber();
         newName = region.sheetRef.getExternalName(target.getGroup(), text, sheetNumber);
      } else {
         if(region.sheetRef != super.range.sheetRef) {
            int sheetIndex = this.externalName.sheetIndex;
            // -1 marks a book-level name and is kept; other indexes are remapped by sheet name
            // into the new list.
            if(sheetIndex != -1) {
               sheetIndex = region.sheetRef.indexOfSheet(super.range.sheetRef.getSheetName(sheetIndex));
            }

            newName = region.sheetRef.getExternalName(target.getGroup(), this.externalName.name, sheetIndex);
         } else {
            newName = this.externalName;
         }
      }

      return new ExternalCellRef(region, newCell, newName, this.getTokenCode(), this.getOptions());
   }

   public boolean isVolatile() {
      return true;
   }

   public boolean sameAs(RefToken other) {
      if(!super.sameAs(other)) {
         return false;
      } else {
         ExternalCellRef ref = (ExternalCellRef)other;
         // Tokens that hold an external name compare it by identity; otherwise both must lack one
         // and hold the same cell.
         return this.externalName != null?this.externalName == ref.externalName:(ref.externalName != null?false:this.cell == ref.cell);
      }
   }

   public void setUsed() {
      super.setUsed();
      if(this.externalName != null) {
         this.externalName.setNewIndexToUsed();
      } else if(this.cell != null) {
         this.cell.setNewIndexToUsed();
      }

   }

   public void writeTo(CalcContext context) throws InterruptedException {
      context.evalParent = super.parent;
      SheetRef sheetRef = super.range.sheetRef;
      boolean hasName = this.externalName != null;
      int sheetIndex = hasName?this.externalName.sheetIndex:this.cell.getSheetIndex();
      CellData name = hasName?this.externalName.definedName:this.cell;
      // A defined name not already being evaluated is evaluated; add-in names instead yield their
      // own text.
      if(name != null && name.getDefinition() != null && !context.isBeingEvaluated(name)) {
         if(sheetRef.addIn) {
            context.getResult().setString(this.externalName.name);
         } else {
            BookImpl book = sheetRef.book;
            SheetImpl sheet = context.sheet;
            // The name is evaluated on its own sheet when it has one, else on the first sheet of a
            // foreign book, else on the sheet being calculated.
            if(sheetIndex >= 0) {
               sheet = book.sheets[sheetIndex];
            } else if(book != context.getBook()) {
               sheet = book.sheets[0];
            }

            context.evaluateName(name, sheet, this.getEvalMode());
         }
      } else if(sheetRef.addIn) {
         FormulaFunction function = this.externalName.function;
         if(function != null) {
            context.getResult().setFunction(function);
         } else {
            context.setError((short)3);
         }
      } else {
         context.setError((short)5);
      }

   }

   public void writeRef(CalcContext context) {
      context.refParent = super.parent;
      SheetRef sheetRef = super.range.sheetRef;
      // Add-in references leave the level alone; for others, a name that cannot be followed only
      // raises maxLevel to its level.
      if(!sheetRef.addIn) {
         boolean hasName = this.externalName != null;
         int sheetIndex = hasName?this.externalName.sheetIndex:this.cell.getSheetIndex();
         CellData name = hasName?this.externalName.definedName:this.cell;
         if(name != null) {
            if(name.getDefinition() != null && !context.isBeingEvaluated(name)) {
               BookImpl book = sheetRef.book;
               SheetImpl sheet = context.sheet;
               if(sheetIndex >= 0) {
                  sheet = book.sheets[sheetIndex];
               } else if(book != context.getBook()) {
                  sheet = book.sheets[0];
               }

               context.evaluateName(name, sheet, this.getEvalMode());
            } else if(name.getLevel() > context.maxLevel) {
               context.maxLevel = name.getLevel();
            }
         }
      }

   }

   public void applyTo(FormulaWriter writer) {
      // The buffer is taken at row2 + 1 before writeSheetPrefix advances row2, so the name lands
      // right after the prefix in that buffer; the add-in branch advances row2 itself and writes
      // no prefix.
      TextBuffer buffer = writer.buffers[writer.row2 + 1];
      boolean hasName = this.externalName != null;
      String sheetName;
      if(!super.range.sheetRef.addIn) {
         int sheetIndex = hasName?this.externalName.sheetIndex:this.cell.getSheetIndex();
         sheetName = null;
         if(sheetIndex >= 0) {
            sheetName = hasName?super.range.sheetRef.getSheetName(sheetIndex):this.cell.getBook().getSheet(sheetIndex).getName();
         }

         // The book name is written unless the name has a sheet and the region is in the writer's
         // own book, e.g. Book2.xls!Rate, or Sheet1!Rate for a sheet-level name in the same book.
         boolean sameBook = sheetName != null && super.range.sheetRef.book == ((EvalContext)writer).book;
         String bookName = null;
         if(!sameBook) {
            bookName = super.range.sheetRef.getName();
         }

         this.writeSheetPrefix(writer, bookName, sheetName, null);
      } else {
         ++writer.row2;
      }

      String text = hasName?this.externalName.name:this.cell.getName();
      buffer.appendString(text);
   }

   public boolean isValidFor(BookCopyOptions options) {
      // Valid only when copying into a target book, and only when the region's book is the source
      // or the target.
      return options.hasTargetBook() && (super.range.sheetRef.book == options.getSourceBook() || super.range.sheetRef.book == options.getTargetBook());
   }

   public int getTypeCode() {
      int code = super.getTypeCode() | 256;
      // Add-in references add their function's eval flags to the type code.
      if(super.range.sheetRef.addIn) {
         FormulaFunction function = this.externalName.function;
         if(function != null) {
            code |= function.getEvalFlags();
         }
      }

      return code;
   }

   public void hashInto(FormulaToken token) {
      super.hashInto(token);
      token.addHash((this.externalName != null?this.externalName:this.cell).hashCode());
   }

   public void emit(FormulaEncoder encoder) {
      // Index plus one of the external name, or of the cell when there is none. Native format
      // writes the region through BaseRef.emit, then the index and a zero int. The other format
      // writes the sheet list's index plus one, negated for the encoder's own book, then 8 zero
      // bytes, the name index, and 12 zero bytes.
      int index = (this.externalName == null?this.cell:this.externalName).getNewIndex() + 1;
      if(encoder.nativeFormat) {
         super.emit(encoder);
         encoder.writeInt(index);
         encoder.writeInt(0);
      } else {
         SheetRef sheetRef = super.range.sheetRef;
         int bookIndex = sheetRef.getNewIndex() + 1;
         if(sheetRef.book == encoder.book) {
            bookIndex = -bookIndex;
         }

         encoder.beginToken(this.getTokenCode());
         encoder.writeShort(bookIndex);
         encoder.writeZeros(8);
         encoder.writeShort(index);
         encoder.writeZeros(12);
      }

   }

   /**
    * The region uses sheet indexes -2,-2, which the non-native other-book case of BaseRef.emit
    * writes unchanged.
    */
   public ExternalCellRef(SheetRef sheetRef, CellData cell, ExternalName externalName, short code, int options) {
      this(sheetRef.engine.findRegionRef(sheetRef, -2, -2), cell, externalName, code, options);
   }

   public ExternalCellRef(RegionRef range, CellData cell, ExternalName externalName, short code, int options) {
      super(range, code, options);
      this.cell = cell;
      this.externalName = externalName;
   }
}
