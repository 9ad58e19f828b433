/*
 * Runs the inherited evaluation, then copies value into result unless result already holds an
 * error.
 */
package com.f1j.calc;

class WrappedFunction
    extends ArgFunction
{


    public void evaluate(CalcContext peer, Operand[] operand, int index)
    {
        super.evaluate(peer, operand, index);
        if (! ((Accumulator) this).result.isError())
            ((Accumulator) this).result.setNumber(value);
    }
}
