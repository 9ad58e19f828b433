/*
 * Turns the sums into (sumXY − sumY·sumX/count)/count, or sets error code 2 when nothing was
 * counted.
 */
package com.f1j.calc;

class InterceptStat
    extends RegressionSums
{
    void store( Operand operand )
    {
        if( !operand.isError() )
        {
            if( count <= 0 )
                operand.setError((short)2);
            else
                operand.setNumber(((sumXY - (sumY * sumX) / count) / count));
        }
    }

    InterceptStat()
    {
    }
}
