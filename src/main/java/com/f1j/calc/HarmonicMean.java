/*
 * Returns the harmonic mean, which is count divided by the sum of reciprocals, so for 1 and 4 it
 * is 2 / 1.25 = 1.6.
 */
package com.f1j.calc;

class HarmonicMean
    extends Function
{


    public void invokeRange(CalcContext ctx, Operand[] arr, int i, int j)
    {
        ctx.evaluate(this, j, i);
    }

    void reset()
    {
        reciprocalSum = 0.0;
        count = 0;
        errorCode = 0;
    }

    void addValue(double d)
    {

        if (errorCode == 0)
        {

            // The first non-positive value sets error code 6 and stops accumulation, which also
            // keeps 1.0 / d away from zero divisors.
            if (d <= 0.0)
                errorCode = 6;
            else
                reciprocalSum += 1.0 / d;
            count++;
        }

    }

    void store(Operand op)
    {
        if (count > 0 && errorCode == 0)
            op.setNumber(1.0 / (reciprocalSum / count));
        else if (errorCode == 0)
            op.setError(errorCode);
        else
            op.setError(errorCode);
    }

    int count;
    double reciprocalSum;
    short errorCode;
};
