/*
 * Computes sample excess kurtosis in two passes. The first collects the sum and sum of squares so
 * store can fix the mean and sample standard deviation. The second adds the fourth power of each
 * standardized value, and store combines these.
 */
package com.f1j.calc;

class Kurtosis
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
            fourthMoment = 0.0;
        }
    }

    void addValue(double d)
    {
        if (computed && stdDev != 0.0)
        {
            double d1 = (d - mean) / stdDev;
            fourthMoment += d1 * d1 * d1 * d1;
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
        // Fewer than four values, or a zero deviation, end in error code 2.
        if (! computed && count > 3)
        {
            mean = sum / count;
            // Uses the n − 1 divisor. For 2, 4, 6, 8 the sum is 20 and the squares total 120, so
            // (480 − 400)/12 gives a deviation of about 2.58.
            stdDev =
                Math.sqrt((count * sumSquares - sum * sum) / ((double) count * (count - 1)));
            computed = true;
        }
        else if (count > 3 && stdDev != 0.0)
        {
            double d = count - 1;
            double d1 = count - 2;
            double d2 = count - 3;
            double result =
                count * (count + 1.0) * fourthMoment / (d * d1 * d2) - 3.0 * d * d / (d1
                * d2);
            op.setNumber(result);
        }
        else
            op.setError((short) 2);
    }

    double mean;
    double sum;
    double sumSquares;
    int count;
    double stdDev;
    double fourthMoment;
    boolean computed;
};
