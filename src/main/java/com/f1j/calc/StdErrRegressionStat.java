/*
 * Computes sqrt(residual / (count·(count−2))), where residual subtracts cross²/(count·sumXX −
 * sumY²) from the first-value spread; two or fewer pairs give error 2.
 */
package com.f1j.calc;

class StdErrRegressionStat extends RegressionSums
{
  void store( Operand operand )
  {
    if( operand.isError() ) return;
    if( count <= 2 ) operand.setError((short)2);
    else
    {
        double cross = (count * sumXY - sumY * sumX);
        double epsilon = cross*cross/(count * sumXX - sumY * sumY);
        double residual = count * sumYY - sumX * sumX - epsilon;
        operand.setNumber(Math.sqrt(1.0 / ((double) count * (count - 2)) * residual));
    }
  }

  StdErrRegressionStat()
  {
  }
}
