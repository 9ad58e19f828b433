/*
 * Constant operand of a formula: a number, logical, error or empty value stored in number, or text
 * stored in chars, with valueType copied from the CellValue it was built from. It puts the value
 * into the evaluation result and writes it as formula text, quoted or number-formatted. It encodes
 * the value under the token code the constructor chose from the value's kind.
 */
package com.f1j.calc;

import com.f1j.spreadsheet.BookCopyOptions;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;

public class Literal extends RefToken {
   public byte valueType;
   public double number;
   public char[] chars;

   public RefToken relocate(BookCopyOptions options) {
      Literal copy = new Literal(this.getTokenCode(), this.getOptions());
      copy.number = this.number;
      // The copy shares the same chars array; nothing in this class changes chars after it is
      // assigned.
      copy.chars = this.chars;
      copy.valueType = this.valueType;
      return copy;
   }

   public boolean sameAs(RefToken other) {
      if(!super.sameAs(other)) {
         return false;
      } else {
         Literal literal = (Literal)other;
         if(this.valueType != literal.valueType) {
            return false;
         } else if(this.valueType == 2) {
            if(this.chars.length != literal.chars.length) {
               return false;
            } else {
               int index = this.chars.length;

               do {
                  --index;
                  if(index < 0) {
                     return true;
                  }
               } while(this.chars[index] == literal.chars[index]);

               return false;
            }
         } else if(this.number != literal.number) {
            return false;
         } else {
            return true;
         }
      }
   }

   public void writeTo(CalcContext context) {
      context.evalParent = super.parent;
      CellValue result = context.getResult();
      result.type = this.valueType;
      if(this.valueType != 2) {
         result.number = this.number;
      } else {
         TextBuffer text = result.asText(this.chars.length);
         text.appendAll(this.chars);
      }

      context.evalParent = super.parent;
   }

   public void hashInto(FormulaToken token) {
      super.hashInto(token);
      if(this.valueType == 2) {
         int index = this.chars.length;

         while(true) {
            --index;
            if(index < 0) {
               return;
            }

            char ch = this.chars[index];
            token.addHash((int)ch);
         }
      } else {
         // Numbers are truncated for the hash, so 1.2 and 1.7 hash alike and sameAs tells them
         // apart.
         token.addHash((int)this.number);
      }
   }

   public void applyTo(FormulaWriter writer) {
      CellValue value = writer.scratchValue;
      if(this.valueType != 2) {
         value.type = this.valueType;
         value.number = this.number;
      } else {
         value.asText(this.chars.length).appendAll(this.chars);
      }

      // Text is wrapped in double quotes with each embedded quote doubled, so He said "hi" becomes
      // "He said ""hi""". With flag bit 262144 set, numbers are written as ## plus an encoded
      // double; otherwise they are formatted for the writer's locale.
      boolean isText = value.isText();
      TextBuffer buffer = writer.buffers[++writer.row2];
      if(isText) {
         buffer.appendChar('"');

         for(int i = 0; i < value.text.length; ++i) {
            char ch = value.text.chars[i];
            if(ch == '"') {
               buffer.appendChar('"');
            }

            buffer.appendChar(ch);
         }

         buffer.appendChar('"');
      } else if((writer.flags & 262144) != 0) {
         buffer.appendChar('#');
         buffer.appendChar('#');
         buffer.appendEncodedDouble(this.number);
      } else {
         value.formatTo(buffer, writer.engine.group, writer.localeInfo);
      }

   }

   public void emit(FormulaEncoder encoder) {
      switch(this.getTokenCode()) {
      case 28:
         encoder.writeToken((short)28);
         // Error literals hold a format id in number, which is converted to a byte.
         encoder.writeByte(CellValue.fromFormatId((short)(int)this.number));
         break;
      case 29:
         encoder.writeToken((short)29);
         // Logical values write 1 for any non-zero number, else 0.
         encoder.writeByte(this.number != 0.0D?1:0);
         break;
      case 31:
         // Numbers equal to a 16-bit unsigned integer use the short form 30, so 42.0 writes 30 and
         // 42. 3.5, or 70000 (masked to 4464, which is not equal), writes 31 and the full double.
         int small = (int)this.number & '\uffff';
         if((double)small == this.number) {
            encoder.writeToken((short)30);
            encoder.writeShort(small);
         } else {
            encoder.writeToken((short)31);
            encoder.writeDouble(this.number);
         }
         break;
      case 23:
         encoder.writeToken((short)23);
         encoder.writeString(this.chars, false);
         break;
      case 22:
         encoder.writeToken((short)22);
      }

   }

   public Literal(short code) {
      this(code, 0);
   }

   public Literal(short code, int options) {
      super(code, options);
   }

   public Literal(CellValue value, int options) {
      // The token code follows the value's kind: number 31, text 23, logical 29, error 28,
      // anything else 22.
      super(value.isNumber()?(short)31:(value.isText()?(short)23:(value.isLogical()?(short)29:(value.isError()?(short)28:(short)22))), options);
      this.valueType = value.type;
      if(this.valueType == 2) {
         this.chars = value.text.toCharArray();
      } else {
         this.number = value.number;
      }

   }
}
