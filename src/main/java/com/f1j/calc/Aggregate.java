package com.f1j.calc;

import com.quavivan.util.CellValue;
import com.quavivan.util.Group;

/**
 * A statistic that treats its kinds of input differently: acceptCell takes a direct argument and
 * may convert it, acceptValue takes a value found in a cell or an array. See
 * CalcContext.evaluate(Aggregate, count, base, numbersOnly).
 */
abstract class Aggregate extends Function {
   /**
    * One scratch value is reused for every addValue call, so acceptValue must not keep a reference
    * to it.
    */
   private final CellValue scratch = new CellValue();

   abstract void acceptCell(CalcContext context, Operand operand);

   abstract void acceptValue(Group group, CellValue value);

   /** A plain number counts as a value found in a range. */
   void addValue(double value) {
      this.scratch.setNumber(value);
      // A number given this way has no group.
      acceptValue(null, this.scratch);
   }
}
