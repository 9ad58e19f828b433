/*
 * Evaluates as the parent does, then squares the result in place when it is a number, leaving any
 * other result untouched.
 */
package com.f1j.calc;

import com.quavivan.util.CellValue;

class SquaredSumStat
    extends RegressionSums
{
    public void evaluate(CalcContext calcContext, Operand operands[], int pos)
    {
        super.evaluate(calcContext, operands, pos);
        CellValue cellValue = (CellValue) operands[pos];

        if( cellValue.isNumber() )
            cellValue.number *= cellValue.number;
    }
}
