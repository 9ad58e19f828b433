package com.f1j.chart.threed;

import com.f1j.chart.ChartAxis;
import com.f1j.chart.ChartModel2;

/**
 * What a 3-D series asks of an axis: the chart-space coordinate of a value, and the band a
 * category takes. reversed runs the axis from its end towards its start.
 */
abstract class Axis3D extends ChartAxis
{
   Axis3D( ChartModel2 model )
   {
      super( model );
   }

   /**
    * The coordinate of a value; on a category axis with flag set, the middle of its band when the
    * categories sit between the ticks.
    */
   abstract float coordOf( double value, boolean flag );

   /**
    * The coordinate where the band of a category (or the step of a value) starts.
    */
   abstract float valueToCoord( double value );

   /**
    * The width of the band from value to value + 1; AxisRadial3D gives it as a positive distance.
    */
   abstract float getCategoryWidth( double value );

   /**
    * The length of the axis in chart space.
    */
   abstract float getAxisLength();
}
