package com.f1j.calc;

import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.CellValue;
import com.quavivan.util.TextBuffer;

/**
 * An operator of a formula, by its token code: 3 + 4 - 5 * 6 / 7 ^ 8 &amp; 9 &lt; 10 &lt;= 11 =
 * 12 &gt;= 13 &gt; 14 &lt;&gt; 15 intersection 16 union 17 range 18 unary + 19 unary - 20 % and
 * 22 a missing argument. The operands are the top slots of the stack; the result replaces the
 * first. An error operand is the result; arithmetic on text that is not a number gives #VALUE!.
 */
public class OperatorToken extends RefToken {
   public OperatorToken(short code, int position) {
      super(code, position);
   }

   public void writeTo(CalcContext context) {
      applyOperator(this.code, context);
   }

   public static void applyOperator(short code, CalcContext context) {
      switch (code) {
      case 22:
         context.getResult().setEmpty();
         return;
      case 21:
         return;
      case 18:
         context.current.resolveNumber(context);
         return;
      case 19: {
         Operand op = context.current;
         if (op.resolveNumber(context)) {
            op.setNumber(-op.number);
         }
         return;
      }
      case 20: {
         Operand op = context.current;
         if (op.resolveNumber(context)) {
            op.setNumber(op.number / 100.0);
         }
         return;
      }
      case 15:
      case 16:
      case 17:
         reference(code, context);
         return;
      default:
         break;
      }
      Operand second = context.current;
      Operand first = second.preceding;
      context.current = first;
      if (code >= 3 && code <= 7) {
         if (!first.resolveNumber(context)) {
            return;
         }
         if (!second.resolveNumber(context)) {
            first.setError(second.getShortNumber());
            return;
         }
         arithmetic(code, first, second.number);
      } else if (code == 8) {
         if (!first.resolveText(context)) {
            return;
         }
         if (!second.resolveText(context)) {
            first.setError(second.getShortNumber());
            return;
         }
         TextBuffer joined = new TextBuffer(first.text);
         joined.append(second.text);
         first.setText(joined);
      } else {
         first.evaluate(context);
         second.evaluate(context);
         if (first.isError()) {
            return;
         }
         if (second.isError()) {
            first.setError(second.getShortNumber());
            return;
         }
         first.setBoolean(compare(code, first.compareCells(context.getGroup(), second, true, false)));
      }
   }

   static void arithmetic(short code, Operand first, double b) {
      double a = first.number;
      switch (code) {
      case 3:
         first.setNumber(a + b);
         break;
      case 4:
         first.setNumber(a - b);
         break;
      case 5:
         first.setNumber(a * b);
         break;
      case 6:
         if (b == 0.0) {
            first.setError((short)2);
         } else {
            first.setNumber(a / b);
         }
         break;
      default:
         if (a == 0.0 && b <= 0.0) {
            first.setError(b == 0.0 ? (short)6 : (short)2);
         } else if (a < 0.0 && b != Math.floor(b)) {
            first.setError((short)6);
         } else {
            first.setNumber(Math.pow(a, b));
         }
      }
   }

   static boolean compare(short code, int order) {
      switch (code) {
      case 9:
         return order < 0;
      case 10:
         return order <= 0;
      case 11:
         return order == 0;
      case 12:
         return order >= 0;
      case 13:
         return order > 0;
      default:
         return order != 0;
      }
   }

   /** Range, intersection and union of two references on one sheet. */
   static void reference(short code, CalcContext context) {
      Operand second = context.current;
      Operand first = second.preceding;
      context.current = first;
      if (first.isError()) {
         return;
      }
      if (second.isError()) {
         first.setError(second.getShortNumber());
         return;
      }
      if (!first.isCellRef() || !second.isCellRef() || first.sheet != second.sheet) {
         first.setError((short)3);
         return;
      }
      SheetImpl sheet = first.sheet;
      int r1 = first.getRow1(), c1 = first.getCol1(), r2 = first.getRow2(), c2 = first.getCol2();
      int s1 = second.getRow1(), d1 = second.getCol1(), s2 = second.getRow2(), d2 = second.getCol2();
      if (code == 15) {
         int top = Math.max(r1, s1), left = Math.max(c1, d1), bottom = Math.min(r2, s2), right = Math.min(c2, d2);
         if (top > bottom || left > right) {
            first.setError((short)1);
         } else {
            first.setRefAt(sheet, top, left, bottom, right);
         }
         return;
      }
      int top = Math.min(r1, s1), left = Math.min(c1, d1), bottom = Math.max(r2, s2), right = Math.max(c2, d2);
      if (code == 16) {
         // A union that is not itself a block cannot be held by one slot.
         int cells = (r2 - r1 + 1) * (c2 - c1 + 1) + (s2 - s1 + 1) * (d2 - d1 + 1);
         if ((bottom - top + 1) * (right - left + 1) != cells) {
            first.setError((short)3);
            return;
         }
      }
      first.setRefAt(sheet, top, left, bottom, right);
   }

   public void applyTo(FormulaWriter writer) {
      if (this.code == 22) {
         writer.buffers[++writer.row2].clear();
         return;
      }
      if (this.code == 21) {
         TextBuffer buffer = writer.buffers[writer.row2];
         buffer.insertChar('(', 0);
         buffer.appendChar(')');
         return;
      }
      Operator.write(this.code, writer);
   }

   public boolean isLiteral() {
      return false;
   }

   public RefToken relocate(com.f1j.spreadsheet.BookCopyOptions options) {
      return new OperatorToken(this.code, this.options);
   }
}
