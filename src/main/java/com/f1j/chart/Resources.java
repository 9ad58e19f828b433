/*
 * Supplies the chart resource object for a UI locale, returning null from getResourceData for
 * names that do not map to a row. getResources first asks the group for an object of this class's
 * type and locale, then checks a shared LocaleObjCache, and otherwise loads a new instance through
 * RscBase.rscLoader. If loading fails it falls back to a plain instance. Whatever it finds is
 * registered on the group, and the lockAndGetResources variants run the same lookup while holding
 * the group's lock.
 */
package com.f1j.chart;

import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.LocaleObj;
import com.quavivan.util.LocaleObjCache;
import com.quavivan.util.RscBase;


public class Resources extends RscBase implements Copyable {


  /**
   * Each position lines up with the same position in resourceValues, and both arrays hold 70
   * entries, so adding or removing a key here means doing the same there.
   */
  protected static final String[] resourceKeys = {"rscSeriesFormat",  // 0
      "rscPointFormat",
      "rscPointValueFormat",
      "rscMoveFormat",
      "rscResizeFormat",
      "rscDataLabelFormat",
      "rscTrendLineFormat",
      "rscTrendLineTipFormat",
      "rscErrorBarsFormat",
      "rscChart",
      "",
      "rscChartTitle",
      "rscLegend",
      "rscLegendItem",
      "rscDataLabel", // 14

      "rscDropLines",
      "rscSeriesLines",
      "rscHighLowLines",
      "rscMajorGridLines",
      "rscMinorGridLines", // 19

      "rscDataLabelLines",
      "rscValueAxis",
      "rscCategoryAxis",
      "rscCategoryLabels",
      "rscSeriesAxis", // 24

      "rscTimeAxis",
      "rscAxisTitle",
      "",
      "rscDownBars",
      "rscInvalidData", // 29

      "",
      "rscLinear",
      "rscPolynomial",
      "rscExponential",
      "rscLogarithmic",
      "rscPower",
      "rscMovingAverage",
      "",
      "rscFloor", // 38

      "rscWalls",
      "rscOther",
      "",
      "rscPTFieldData",
      "rscPTFieldPage",
      "rscPTFieldSeries", // 44

      "rscUndoFormatChart", // 45

      // custom text and XML strings
      "rscCustomText0",
      "rscCustomText1",
      "rscCustomText2",
      "rscCustomText3",
      "rscCustomText4",
      "rscCustomText5",
      "rscCustomText6",
      "rscCustomText7",
      "rscCustomText8",
      "rscCustomText9",
      "rscCustomText10",
      "rscCustomText11",
      "rscCustomXML0",
      "rscCustomXML1",
      "rscCustomXML2",
      "rscCustomXML3",
      "rscCustomXML4",
      "rscCustomXML5",
      "rscCustomXML6",
      "rscCustomXML7",
      "rscCustomXML8",
      "rscCustomXML9",
      "rscCustomXML10",
      "rscCustomXML11",

  };      // end resourceKeys

  //*****************************************************************************
  // Class data
  //*****************************************************************************

  protected static final String[] emptyStrings = new String[0];
  /**
   * getResourceData indexes this array directly with the row it computes.
   */
  private static final String[] resourceValues =
      {"", //RscSeriesFormat
          "", //RscPointFormat
          "", //RscPointValueFormat
          "", //RscMoveFormat
          "", //RscResizeFormat
          "", //RscDataLabelFormat
          "", //RscTrendLineFormat 6
          "", //RscTrendLineTipFormat
          "", //RscErrorBarsFormat
          "", //RscChart
          "", // 10
          "", //RscChartTitle
          "", //RscLegend
          "", //RscLegendItem
          "", //RscDataLabel
          "", //RscDropLines 15
          "", //RscSeriesLines
          "", //RscHighLowLines
          "", //RscMajorGridLines
          "", //RscMinorGridLines
          "", //RscDataLabelLines 20
          "", //RscValueAxis
          "", //RscCategoryAxis
          "", //RscCategoryLabels
          "", //RscSeriesAxis
          "", //RscTimeAxis 25
          "", //RscAxisTitle
          "",
          "", //RscDownBars
          "", //RscInvalidData
          "",
          "", //RscLinear
          "", //RscPolynomial
          "", //RscExponential
          "", //RscLogarithmic
          "", //RscPower 35
          "", //RscMovingAverage
          "",
          "", //RscFloor
          "", // RscWalls
          "", // RscOther 40
          "",
          "", // RscPTFieldData
          "", // RscPTFieldPage 
          "", // RscPTFieldSeries
          "", // RscUndoFormatChart 45

          "", // "rscCustomText0",
          "", // "rscCustomText1",
          "", // "rscCustomText2",
          "", // "rscCustomText3",
          "", // "rscCustomText4",
          "", // "rscCustomText5",
          "", // "rscCustomText6",
          "", // "rscCustomText7",
          "", // "rscCustomText8",
          "", // "rscCustomText9",
          "", //"rscCustomText10",
          "", //"rscCustomText11",
          "", // "rscCustomXML0",
          "", // "rscCustomXML1",
          "", // "rscCustomXML2",
          "", // "rscCustomXML3",
          "", // "rscCustomXML4",
          "", // "rscCustomXML5",
          "", // "rscCustomXML6",
          "", // "rscCustomXML7",
          "", // "rscCustomXML8",
          "", // "rscCustomXML9",
          "", // "rscCustomXML10",
          "", // "rscCustomXML11",

      };    //end resourceValues

  /**
   * Obtained once when the class loads; instances are created and looked up under this type, so
   * the group lookup in getResources finds Resources objects.
   */
  private static int objType = LocaleObj.getNextObjType();
  /**
   * Shared by all threads; every access in getResources happens inside a block synchronized on
   * this cache.
   */
  private static LocaleObjCache localeCache = new LocaleObjCache(4);
  /**
   * Filled lazily inside getResources while the cache lock is held.
   */
  static Class resourcesClass;


  /**
   * Returns a specific resource string.
   */
  public String getResourceData(int resName) {
    // A negative row yields null; any other row indexes resourceValues, so it must stay below 70.
    int row = getRscIndex(resName, 1073741824);
    return (row < 0) ? null : resourceValues[row];
  }

    /**
     * Class constructor.
     */
    public Resources() {
      // Passing objType tags this instance with the type that getResources uses to find it on a
      // group.
      super(objType);

    } // Resources.Resources

  public static Resources getResources(Group group) {

    // A null group passes 0, which the next overload replaces with the default locale.
    return getResources(group, (group == null) ? 0 : group.getUILocale());

  }

  public static Resources getResources(Group group, int lcidUI) {
    LocaleObj obj = null;
    if (lcidUI == 0) {
      lcidUI = Locale.getDefault();
    }
    // The group's own locale objects are checked first, so a repeat call on the same group skips
    // the shared cache.
    obj = (group == null) ? null : group.getLocaleObj(objType, 0, lcidUI);

    if (obj == null) {
      // The check and the add happen under one lock, so two threads asking for the same new locale
      // do not both load and add an object.
      synchronized (localeCache) {
        obj = localeCache.get(0, lcidUI);

        if (obj == null) {
          Resources rscObj;
          try {
            // Any Throwable, including the NoClassDefFoundError that loadClass raises, leads to a
            // plain Resources instead.
            rscObj = (Resources) RscBase.rscLoader.load(resourcesClass == null ?
                (resourcesClass = loadClass("com.f1j.chart.Resources")) : resourcesClass,
                lcidUI);
          } catch (Throwable e) {
            rscObj = new Resources();
          }

          // The locale is set before the object is shared through the cache or the group.
          rscObj.m_lcidUI = lcidUI;

          localeCache.add(rscObj);

          obj = rscObj;
        }

      }
      // Objects taken from the shared cache are also registered here, so later calls with this
      // group are answered by the group lookup.
      if (group != null) {
        // at this point, obj is either a cached or a newly created Resources object
        group.addLocaleObj(obj);
      }

    }
    return (Resources) obj;

  }

  /**
   * get Resources and get a read lock  and release it
   */
  public static Resources lockAndGetResources(Group g) {
    Resources res;
    // The lock is taken before the try, and the finally releases it even when the lookup throws.
    g.getLock();
    try {
      res = getResources(g, g.getUILocale());
    } finally {
      g.releaseLock();
    }

    return res;
  }

  /**
   * Same as above with an explicit locale; passing 0 still selects the default locale.
   */
  public static Resources lockAndGetResources(Group g, int lcidUI) {
    Resources res;
    g.getLock();
    try {
      res = getResources(g, lcidUI);
    } finally {
      g.releaseLock();
    }

    return res;
  }

  public static Class loadClass(String className) {
    try {

      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Rethrown as an Error, so callers need no checked handler; getResources catches it and
      // falls back to a new instance.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

} // end Resources class
