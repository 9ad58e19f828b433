/*
 * Sums x² + y² over value pairs, so the pair (3, 2) adds 13.
 */
package com.f1j.calc;

class SumX2PlusY2
    extends Accumulator
{


    void reset()
    {
        sum = 0.0;
    }

    void accumulate(double x, double y)
    {
        sum += x * x + y * y;
    }

    void store(Operand op)
    {
        if (! op.isError())
            op.setNumber(sum);
    }

    double sum;

}
