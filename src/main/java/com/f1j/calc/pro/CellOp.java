package com.f1j.calc.pro;

import com.f1j.calc.CalcContext;
import com.f1j.calc.CellRefToken;
import com.f1j.calc.FormulaWriter;
import com.f1j.calc.Operand;
import com.f1j.calc.Operator;
import com.f1j.calc.OperatorToken;

/**
 * A cell reference with the operator that consumes it folded in: the token reads the cell's value
 * and applies the operator to it, with the value before it on the stack for a binary operator.
 * The Cell forms are made for references with relative row and column, the Range forms for the
 * others; they compute alike.
 */
abstract class CellOp extends CellRefToken {
   /**
    * The operator code applied after the cell's value is read; a binary code takes the value
    * pushed before this token as its left operand.
    */
   final short operator;

   CellOp(short operator, int position) {
      // Built with the same token kind that ValueRefToken passes, so the folded reference reads
      // like a plain value reference.
      super((short)68, position);
      this.operator = operator;
   }

   public void writeTo(CalcContext context) {
      super.writeTo(context);
      // The reference leaves its operand in context.current; it is evaluated here, so the operator
      // never sees an unresolved reference.
      Operand value = context.current;
      value.evaluate(context);
      // Runs only after the cell's value is on the stack, because the operator takes it as its
      // right or only operand.
      apply(context);
   }

   /** Applies the folded operation to the value on top of the stack. */
   void apply(CalcContext context) {
      OperatorToken.applyOperator(this.operator, context);
   }

   public void applyTo(FormulaWriter writer) {
      super.applyTo(writer);
      // Written back as the reference and then the operator, the order the formula had before
      // folding.
      Operator.write(this.operator, writer);
   }

   /** In a file the reference and the operator are tokens of their own. */
   public void emit(com.f1j.calc.FormulaEncoder encoder) {
      super.emit(encoder);
      encoder.writeToken(this.operator);
   }
}
