/*
 * Sums (x − y)² over value pairs, so the pair (3, 2) adds 1. store leaves a result that already
 * holds an error alone.
 */
package com.f1j.calc;

class SumXMinusYSquared
    extends Accumulator
{

    void reset()
    {
        sum = 0.0;
    }

    void accumulate(double x, double y)
    {
        sum += (x - y) * (x - y);
    }

    void store(Operand op)
    {
        if (! op.isError())
            op.setNumber(sum);
    }

    double sum;
};
