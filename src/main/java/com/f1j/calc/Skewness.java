/*
 * Computes sample skewness in two passes. The first gathers the sum and sum of squares so store
 * can set the mean and the n − 1 standard deviation. The second adds each cubed standardized
 * value.
 */
package com.f1j.calc;

class Skewness
    extends Function
{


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
            sum = 0.0;
            sumSquares = 0.0;
            cubicMoment = 0.0;
        }
    }

    void addValue(double d)
    {
        if (computed && stdDev != 0.0)
        {
            double d1 = (d - mean) / stdDev;
            cubicMoment += d1 * d1 * d1;
        }
        else
        {
            sum += d;
            sumSquares += d * d;
            count++;
        }
    }

    void store(Operand op)
    {
        // Fewer than three values, or a zero deviation, give error code 2. For 1, 2, 6 the
        // deviation is √7, the cubed standardized values sum to about 0.972, and the result is 3/2
        // of that, about 1.458.
        if (! computed && count > 2)
        {
            mean = sum / count;
            stdDev =
                Math.sqrt((count * sumSquares - sum * sum) / ((double) count * (count - 1)));
            computed = true;
        }
        else if (count > 2 && stdDev != 0.0)
            op.setNumber(count * cubicMoment / ((double) (count - 1) * (count - 2)));
        else
            op.setError((short) 2);
    }

    double mean;
    double sum;
    double sumSquares;
    int count;
    double stdDev;
    double cubicMoment;
    boolean computed;
}
