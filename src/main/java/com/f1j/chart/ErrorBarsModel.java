package com.f1j.chart;

import com.quavivan.util.F1Exception;

public interface ErrorBarsModel extends FormattableChartObject {
   int getIndex();

   /**
    * Each point holds first and second source values and the bar end as the third value.
    */
   PointList getValues();

   SeriesCollectionView getOwner();

   int getCount();

   short getMode();

   /**
    * Upper bound for the amount setting.
    */
   int getMax();

   short getKind();

   double getAmount();

   boolean isEndCaps();

   boolean isHorizontal();

   void setMode(short mode) throws F1Exception;

   void setEndCaps(boolean endCaps);

   void setAmount(double amount) throws F1Exception;
}
