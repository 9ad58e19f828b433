/*
 * Declares the read and write contract for one chart axis: its scale (minimum, maximum, major and
 * minor units, logarithmic base, date units), its ticks and tick labels, where it crosses the
 * other axis, category handling and visibility. Most accessors declare F1Exception and callers
 * must handle it. Plain state such as isHorizontal, getMinValue, getMaxValue, getTickValues,
 * setHorizontal, setVisible and setLabelCount declares none. Each auto* query has a matching
 * setAuto* that switches that setting between automatic and fixed. The interface holds no state of
 * its own; an implementation decides how setters, resetScale and recalculate affect the values the
 * getters report.
 */
package com.f1j.chart;

import com.quavivan.util.CellValue;
import com.quavivan.util.DoubleList;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatBuffer;

public interface ChartFormatState
{
   boolean isHorizontal();
   boolean isLogarithmic();

   /**
    * Crossing is read through getCrossType, getCrossValue, getCrossCategory, isAutoCross and
    * isCrossAtMax; the value and category setters below take the auto flag in the same call.
    */
   short getCrossType()  throws F1Exception;
   int getMajorTickStyle()  throws F1Exception;

   double getMinValue();
   double getMaxValue();
   int getCategoryCount();
   int getMinorTickStyle()  throws F1Exception;
   /**
    * Label lookup is by position; getLabelCount gives the bound callers iterate to, and
    * setLabelCount changes it without declaring an exception.
    */
   int getLabelIndex(int position);
   int getLabelCount();
   int getTickLabelPosition()  throws F1Exception;
   int getValueCount();

   double getCrossValue()  throws F1Exception;
   int getLabelFrequency()  throws F1Exception;
   boolean isAutoLabelFrequency()  throws F1Exception;
   short getNumberFormatType()  throws F1Exception;

   double getMajorUnit()  throws F1Exception;
   double getMinorUnit()  throws F1Exception;
   int getTickFrequency()  throws F1Exception;
   double getLogBase()  throws F1Exception;

   DoubleList getTickValues();

   double scaleValue(double value, boolean inverse);
   int getTickCount(boolean major);
   int getCrossCategory()  throws F1Exception;
   /**
    * Takes an index and a flag that restricts the lookup to visible categories, so the same index
    * can give different categories depending on the flag.
    */
   int getCategoryAt(int index, boolean visibleOnly);
   short getAxisType();

   CellValue getCategoryValue(int row, int col);
   int getFirstVisibleIndex();
   boolean isAutoMin()  throws F1Exception;
   boolean isValueAxis();
   boolean isAutoMax()  throws F1Exception;
   boolean isAutoMajorUnit()  throws F1Exception;
   boolean isAutoMinorUnit()  throws F1Exception;
   boolean isAutoCross()  throws F1Exception;
   boolean isCrossAtMax()  throws F1Exception;
   boolean isReverseOrder()  throws F1Exception;
   boolean isDateAxis();
   boolean isBetweenCategories()  throws F1Exception;
   boolean isVisible();
   boolean isAutoLogBase()  throws F1Exception;
   boolean hasMajorGrid();
   boolean hasMinorGrid();

   void setLabelCount(int count);
   void setAutoMin(boolean auto)  throws F1Exception;
   void setAutoMax(boolean auto)  throws F1Exception;
   void setAutoMajorUnit(boolean auto)  throws F1Exception;
   void setAutoMinorUnit(boolean auto)  throws F1Exception;
   void setAutoCross(boolean auto)  throws F1Exception;
   void setCrossAtMax(boolean atMax)  throws F1Exception;
   void setTickStyle(short type, int style)  throws F1Exception;
   void setTickLabelStyle(short type, int style)  throws F1Exception;
   void setReverseOrder(boolean reverse)  throws F1Exception;
   void setHorizontal(boolean horizontal);
   /**
    * Sets the crossing value and its auto flag together, while setAutoCross changes only the flag;
    * setCrossCategory follows the same pairing for category crossing.
    */
   void setCrossValue(double value, boolean auto)  throws F1Exception;
   void setLabelFrequency(int frequency)  throws F1Exception;
   /**
    * With auto set, the label frequency is chosen by the axis again.
    */
   void setAutoLabelFrequency(boolean auto)  throws F1Exception;
   void setCrossCategory(int category, boolean auto)  throws F1Exception;
   void setBetweenCategories(boolean between)  throws F1Exception;
   void setMinValue(double value)  throws F1Exception;
   void setTickFrequency(int frequency)  throws F1Exception;
   void setTickLabelPosition(int position)  throws F1Exception;
   void setMaxValue(double value)  throws F1Exception;
   /**
    * Sets both bounds in one call, beside the separate setMinValue and setMaxValue.
    */
   void setRange(double min, double max)  throws F1Exception;
   void setVisible(boolean visible);
   void setFirstVisibleIndex(int index)  throws F1Exception;
   void resetScale();
   void recalculate();

   /**
    * Addressed by the same row and column pair as getCategoryValue; it takes a FormatBuffer and
    * returns one.
    */
   FormatBuffer formatLabel(int row, int col, FormatBuffer buffer);

   // Scale settings edited through the chart model's axis scale properties.
   short getScaleType()  throws F1Exception;
   void setLogarithmic(boolean logarithmic)  throws F1Exception;
   void setMajorUnit(double unit)  throws F1Exception;
   void setMinorUnit(double unit)  throws F1Exception;
   int getMajorDivisions()  throws F1Exception;
   void setMajorDivisions(int divisions)  throws F1Exception;
   int getMinorDivisions()  throws F1Exception;
   void setMinorDivisions(int divisions)  throws F1Exception;
   boolean isAutomatic()  throws F1Exception;
   void setAutomatic(boolean automatic)  throws F1Exception;
   boolean isAutoDefault()  throws F1Exception;
   boolean isFixed()  throws F1Exception;
   /**
    * Date axes: the base unit (days, months, years) and the major unit with its interval.
    */
   short getBaseType()  throws F1Exception;
   short getUnit()  throws F1Exception;
   int getUnitInterval()  throws F1Exception;
   /**
    * setUnitAndInterval and setUnitPair take the same parameters (a short unit and an int
    * interval), so callers choose between them by name.
    */
   void setUnitAndInterval(short unit, int interval)  throws F1Exception;
   void setUnitPair(short unit, int interval)  throws F1Exception;
   int getDivisionCount()  throws F1Exception;
   boolean isAutoDivisions()  throws F1Exception;
   void setAutoDivisions(boolean auto)  throws F1Exception;
   /**
    * Shows or hides one series layer (depth row) of a 3-D chart on this axis.
    */
   void setLayerVisible(int layer, boolean visible)  throws F1Exception;
}
