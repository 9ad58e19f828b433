/*
 * Returns the geometric mean, the count-th root of the product of the values, so 2 and 8 give the
 * square root of 16, which is 4.
 */
package com.f1j.calc;

class GeometricMean
    extends Function
{


    public void invokeRange(CalcContext ctx, Operand[] arr, int i, int j)
    {
        ctx.evaluate(this, j, i);
    }

    void reset()
    {
        product = 1.0;
        count = 0;
        errorCode = 0;
    }

    void addValue(double d)
    {

        if (errorCode == 0)
        {
            // A non-positive value sets error code 6, and every later value is then ignored.
            if (d <= 0.0)
                errorCode = 6;
            else
                product *= d;
            count++;
        }


    }

    void store(Operand op)
    {
        if (count > 0 && errorCode == 0)
            op.setNumber(Math.pow(product, 1.0 / count));
        else if (errorCode == 0)
            op.setError(errorCode);
        else
            op.setError(errorCode);
    }

    int count;
    double product;
    short errorCode;
};
