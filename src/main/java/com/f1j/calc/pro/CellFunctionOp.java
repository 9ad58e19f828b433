package com.f1j.calc.pro;

import com.f1j.calc.CalcContext;
import com.f1j.calc.CellRefToken;
import com.f1j.calc.FormulaWriter;
import com.f1j.calc.Operand;
import com.quavivan.util.TextBuffer;

/**
 * A cell reference with the one-argument function that consumes it folded in.
 */
abstract class CellFunctionOp extends CellRefToken {
   final String name;

   CellFunctionOp(String name, int position) {
      super((short)68, position);
      this.name = name;
   }

   public void writeTo(CalcContext context) {
      super.writeTo(context);
      Operand value = context.current;
      // A value that does not resolve to a number is left as it is, without the function applied.
      if (value.resolveNumber(context)) {
         compute(value);
      }
   }

   /** Replaces the number in value by the function's result. */
   abstract void compute(Operand value);

   /**
    * In a file the reference and the function are tokens of their own: a value function call
    * (0x41) with the function's number (SQRT 20, ABS 24, NORMSDIST 294).
    */
   public void emit(com.f1j.calc.FormulaEncoder encoder) {
      // The reference is written before the function token, in the order a file's formula
      // evaluates them.
      super.emit(encoder);
      encoder.writeToken((short)0x41);
      // Any name other than SQRT or ABS is written as 294, so a subclass for another function
      // needs its number added here.
      encoder.writeShort(this.name.equals("SQRT") ? 20 : this.name.equals("ABS") ? 24 : 294);
   }

   public void applyTo(FormulaWriter writer) {
      super.applyTo(writer);
      TextBuffer buffer = writer.buffers[writer.row2];
      // Both inserts go at 0, so '(' must come first: A1 becomes ABS(A1).
      buffer.insertChar('(', 0);
      buffer.insertString(this.name, 0);
      buffer.appendChar(')');
   }
}
