/*
 * Computes the sum of squared deviations from the mean in two passes. The first pass totals the
 * values so store can fix the mean, and the second adds each squared distance from it.
 */
package com.f1j.calc;

class DevSq
    extends Function
{


    /**
     * The second pass runs only if arr[i] holds no error after the first, and its reset keeps
     * count and mean.
     */
    public void invokeRange(CalcContext cc, Operand[] arr, int i, int j)
    {
        computed = false;
        cc.evaluate(this, j, i);
        if (! arr[i].isError())
            cc.evaluate(this, j, i);
    }

    void reset()
    {
        if (! computed)
        {
            count = 0;
            sumSqDev = 0.0;
        }
    }

    void addValue(double d)
    {
        if (computed)
        {
            double d1 = d - mean;
            sumSqDev += d1 * d1;
        }
        else
        {
            sumSqDev += d;
            count++;
        }
    }

    /**
     * For 1, 2, 3 the mean is 2 and the result is 1+0+1 = 2, a sum that is not divided by count.
     */
    void store(Operand op)
    {
        if (! computed && count != 0)
        {
            mean = sumSqDev / count;
            computed = true;
            sumSqDev = 0.0;
        }
        else if (count != 0)
            op.setNumber(sumSqDev);
        else
            op.setError((short) 2);
    }

    double mean;
    double sumSqDev;
    int count;
    boolean computed;
}
