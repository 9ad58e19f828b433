/*
 * Keeps running sums of value pairs, their squares and their cross product; store divides (n·sumXY
 * − sumY·sumX) by the square root of both spread terms, or sets error 2.
 */
package com.f1j.calc;

class RegressionSums
    extends Accumulator
{
    double sumY;
    double sumX;
    double sumXX;
    double sumYY;
    double sumXY;

    void reset()
    {
        sumY = sumX = sumXX = sumYY = sumXY = 0.0;
    }

    /**
     * sumY and sumXX follow second, while sumX and sumYY follow first.
     */
    void accumulate( double first, double second )
    {
        sumY += second;
        sumX += first;
        sumXX += second * second;
        sumYY += first * first;
        sumXY += first * second;
    }

    void store( Operand operand )
    {
        if( operand.isError() )
            return;
        if( count > 0 && !((count * sumXX - sumY * sumY) * (count * sumYY - sumX * sumX) <= 0.0))
            operand.setNumber((count * sumXY - sumY * sumX) / Math.sqrt((count * sumXX - sumY * sumY) * (count * sumYY - sumX * sumX)));
        else
            operand.setError((short)2);
    }

    RegressionSums()
    {
    }
}
