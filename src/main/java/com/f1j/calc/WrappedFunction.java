package com.f1j.calc;

class WrappedFunction
    extends ArgFunction
{


    public void invokeAt(CalcContext peer, Operand[] operand, int index)
    {
        super.invokeAt(peer, operand, index);
        // Replaces the result with value only when the wrapped call did not produce an error.
        if (! ((Accumulator) this).result.isError())
            ((Accumulator) this).result.setNumber(value);
    }
}
