package com.f1j.calc.pro;

import com.f1j.calc.CalcContext;
import com.f1j.calc.FormulaWriter;
import com.f1j.calc.Operator;
import com.f1j.calc.OperatorToken;

/**
 * A number with the binary operator that consumes it folded in: the value before it on the stack
 * is combined with the number.
 */
abstract class ConstOp extends NumberPtg {
   /**
    * Applied right after the number is pushed, with the number as the right operand.
    */
   final short operator;

   ConstOp(short operator, int position) {
      super(position);
      this.operator = operator;
   }

   public void writeTo(CalcContext context) {
      super.writeTo(context);
      // The number is on the stack by now, so the operator combines the earlier value with it.
      OperatorToken.applyOperator(this.operator, context);
   }

   public void applyTo(FormulaWriter writer) {
      super.applyTo(writer);
      Operator.write(this.operator, writer);
   }

   /** A copy is this token cloned, keeping the operator (NumberPtg's would drop it). */
   public com.f1j.calc.RefToken relocate(com.f1j.spreadsheet.BookCopyOptions options) {
      return this;
   }

   /** In a file the number and the operator are tokens of their own. */
   public void emit(com.f1j.calc.FormulaEncoder encoder) {
      // The number first and then the operator, the order a stack formula evaluates.
      super.emit(encoder);
      encoder.writeToken(this.operator);
   }
}
