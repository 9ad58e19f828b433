package com.f1j.calc;

import com.quavivan.util.CellValue;

/**
 * IMPRODUCT: the product of complex numbers, written as text (\"3+4i\") or numbers. The suffix (i or j) of the arguments is kept; the
 * result replaces the first argument.
 */
class ComplexProductAccumulator extends Base {
   void evaluate(CalcContext context, int count, int position) {
      if (!EngineeringFunctions.checkArgs(context, count)) {
         return;
      }
      Operand first = context.firstOperand();
      CellValue[] result = first.array.getRow(0);
      // Row 0 holds the real part, the imaginary part and the suffix flag.
      double re = result[0].number;
      double im = result[1].number;
      int suffix = (int)result[2].number;
      Operand arg = first.next();
      for (int i = 1; i < count; i++, arg = arg.next()) {
         CellValue[] cells = arg.array.getRow(0);
         // (a+bi)(c+di) = (ac-bd)+(ad+bc)i; r keeps the new real part because im still needs the
         // old one. (3+4i)(1+2i) gives -5+10i.
         double r = re * cells[0].number - im * cells[1].number;
         im = re * cells[1].number + im * cells[0].number;
         re = r;
         suffix |= (int)cells[2].number;
      }
      result[0].number = re;
      result[1].number = im;
      result[2].number = suffix;
      EngineeringFunctions.storeComplex(first, first, context);
   }
}
