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

   boolean isFormatSet();

   /**
    * The bar lengths come from cells rather than from the mode and amount.
    */
   boolean isCustom();

   void setCustom(boolean custom);

   /**
    * The bars are drawn while their line is not hidden.
    */
   boolean isHidden();

   /**
    * Adds the error bars to the series or removes them.
    */
   void setEnabled(boolean enabled);

   void setMode(short mode) throws F1Exception;

   void setEndCaps(boolean endCaps);

   void setAmount(double amount) throws F1Exception;
}
