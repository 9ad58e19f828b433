/*
 * Token for a reference to a defined name, held as a CellData. It evaluates the name's definition
 * through the calc context and writes the name's text. When copied, it finds or creates the
 * matching name in the target book and relocates that name's expression with the same copy
 * options.
 */
package com.f1j.calc;

import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellData;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

public class CellRef2 extends RefToken {
   public CellData cell;

   public RefToken relocate(BookCopyOptions options) {
      CellData resolved = resolve(this.cell, options);
      return new CellRef2(resolved, this.getTokenCode(), this.getOptions());
   }

   /**
    * Index-mapped copies take the target name at the same new index. Name copies look the text up
    * scoped to the target sheet, then book-wide, and define it only when both lookups miss. Any
    * other copy returns the given name unchanged.
    */
   static CellData resolve(CellData name, BookCopyOptions options) {
      CellData result = name;
      if(options.isIndexMapped()) {
         result = options.getTargetBook().getDefinedNameAt(name.getNewIndex());
      } else if(options.isNameCopy()) {
         String text = name.getName();
         BookImpl book = options.hasTargetBook()?options.getTargetBook():options.getTargetSheet().book;
         result = book.getDefinedNameFor(text, options.getTargetSheet());
         if(result == null) {
            result = book.getDefinedNameCell(text);
         }

         if(result == null) {
            boolean sheetScoped = options.isSheetScoped();

            try {
               book.defineName(null, null, 0, 0, text, null, book.getGroup().getBasicLocaleInfo(536870912), true);
               // The cell is fetched again by text after defineName, which fills in no expression;
               // the expression is relocated below.
               result = book.getDefinedNameCell(text);
               // The scope flag is set for whether the source name belonged to the source sheet
               // while the expression is relocated; finally restores the caller's flag even when
               // defineName throws.
               if(options.setSheetScoped(name.sheet == options.getSourceSheet())) {
                  result.sheet = options.getTargetSheet();
               }

               if(name.expr != null) {
                  result.expr = name.expr.relocate(options);
               }
            } catch (F1Exception e) {
               // the name could not be defined; the result stays null
            } finally {
               options.setSheetScoped(sheetScoped);
            }
         }
      }

      return result;
   }

   public boolean isVolatile() {
      return true;
   }

   public boolean sameAs(RefToken other) {
      if(!super.sameAs(other)) {
         return false;
      } else {
         CellRef2 ref = (CellRef2)other;
         return this.cell == ref.cell;
      }
   }

   public void writeTo(CalcContext context) throws InterruptedException {
      context.evalParent = super.parent;
      CellData name = this.cell;
      // A name already being evaluated, or one without a definition, yields error 5 instead of
      // recursing.
      if(context.isBeingEvaluated(name) || name.getDefinition() == null) {
         context.setError((short)5);
      } else {
         context.evaluateName(name, context.sheet, this.getEvalMode());
      }

   }

   public void writeRef(CalcContext context) {
      context.refParent = super.parent;
      CellData name = this.cell;
      if(name.getDefinition() != null && !context.isBeingEvaluated(name)) {
         context.evaluateName(name, context.sheet, this.getEvalMode());
      } else if(name.getLevel() > context.maxLevel) {
         context.maxLevel = name.getLevel();
         if(context.maxLevel == '\uffff') {
            context.maxLevel = context.level;
         }
      }

   }

   public void applyTo(FormulaWriter writer) {
      TextBuffer buffer = writer.buffers[++writer.row2];
      buffer.appendString(this.cell.getName());
   }

   /**
    * Valid only when copying into a target book.
    */
   public boolean isValidFor(BookCopyOptions options) {
      return options.hasTargetBook();
   }

   public int getTypeCode() {
      return 256;
   }

   public void hashInto(FormulaToken token) {
      super.hashInto(token);
      token.addHash(this.cell.hashCode());
   }

   public void setUsed() {
      this.cell.setNewIndexToUsed();
   }

   public int getRefCount() {
      int count = super.getRefCount();
      // Adds one reference only when the base count is zero, the token has a parent, and the name
      // is a reference used as an operand of that operator.
      if(count == 0 && super.parent != null) {
         CellData name = this.cell;
         // 17 is the opcode of the range operator ':'
         if(name != null && name.isReference() && this.parentTokenCode() == 17) {
            ++count;
         }
      }

      return count;
   }

   public void emit(FormulaEncoder encoder) {
      encoder.beginToken(this.getTokenCode());
      // The index is written plus one, so the name with new index 0 is stored as 1; the non-native
      // format pads 10 more zero bytes.
      encoder.writeInt(this.cell.getNewIndex() + 1);
      encoder.writeInt(0);
      if(!encoder.nativeFormat) {
         encoder.writeZeros(10);
      }

   }

   public CellRef2(CellData cell, short code, int options) {
      super(code, options);
      this.cell = cell;
   }
}
