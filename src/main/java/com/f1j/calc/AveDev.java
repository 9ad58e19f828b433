/*
 * Computes the average absolute deviation of a range in two passes over the same values. The first
 * pass sums the values and lets store turn that sum into the mean. The second pass sums each
 * value's distance from that mean.
 */
package com.f1j.calc;

class AveDev
    extends Function
{


    public void invokeRange(CalcContext cc, Operand[] arr, int i, int j)
    {
        computed = false;
        // The second pass is skipped if arr[i] holds an error after the first. Otherwise its reset
        // keeps count and mean, because computed is true by then.
        cc.evaluate(this, j, i);
        if (! arr[i].isError())
            cc.evaluate(this, j, i);
    }

    void reset()
    {
        if (! computed)
        {
            count = 0;
            sumAbsDev = 0.0;
            mean = 0.0;
        }
    }

    void addValue(double d)
    {
        if (computed)
            sumAbsDev += Math.abs(d - mean);
        else
        {
            sumAbsDev += d;
            count++;
        }
    }

    /**
     * For 2, 4, 6 the mean is 4, the distances sum to 4, and the result is 4/3.
     */
    void store(Operand op)
    {
        if (! computed && count != 0)
        {
            mean = sumAbsDev / count;
            computed = true;
            sumAbsDev = 0.0;
        }
        else
        if (count != 0)
            op.setNumber(sumAbsDev / count);
        else
            op.setError((short) 6);
    }

    double mean;
    double sumAbsDev;
    int count;
    boolean computed;
}
