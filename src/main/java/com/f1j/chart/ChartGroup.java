/*
 * Declares the settings of a chart group, mostly as getter and setter pairs: gap, overlap, hole,
 * bubble and doughnut sizes, explosion, start angle, series count, per-point visibility, and line,
 * bar, stacking and color flags. Integer-valued and per-point setters and setChartType declare
 * F1Exception, while the boolean flag setters, setExplosion and setPointIndices do not.
 */
package com.f1j.chart;

import com.quavivan.util.F1Exception;

public interface ChartGroup {
    int getBarGapRatio();

    int getSeriesCount();

    int getOverlap();

    int getGapWidth();

    int getHoleSize();

    short getChartType();

    double getExplosion();

    int getBubbleSize();

    int[] getPointIndices();

    int getDoughnutPercent();

    int getStartAngle();

    int getXGapRatio();

    boolean isExploded();

    /**
     * Takes a point index and is the only getter declared to throw F1Exception.
     */
    boolean isPointVisible(int index) throws F1Exception;

    boolean isInverted();

    boolean isDropLinesVisible();

    boolean isHighLowLinesVisible();

    boolean isOpenCloseBarsVisible();

    boolean isPercent();

    boolean isPiesWeighted();

    boolean isSmooth();

    boolean isSeriesLinesVisible();

    boolean isStacked();

    boolean isVaryColors();

    void setBarGapRatio(int ratio) throws F1Exception;

    void setOverlap(int overlap) throws F1Exception;

    void setGapWidth(int width) throws F1Exception;

    void setPointVisible(int index, boolean visible) throws F1Exception;

    void setHoleSize(int size) throws F1Exception;

    void setPointExploded(int index, boolean exploded) throws F1Exception;

    void setChartType(short type) throws F1Exception;

    /**
     * Explosion is a double, unlike the integer sizes, ratios and angles around it.
     */
    void setExplosion(double explosion);

    void setInverted(boolean inverted);

    void setBubbleSize(int size) throws F1Exception;

    void setPointIndices(int[] indices);

    void setDoughnutPercent(int percent) throws F1Exception;

    void setDropLinesVisible(boolean visible);

    void setHighLowLinesVisible(boolean visible);

    void setOpenCloseBarsVisible(boolean visible);

    void setPercent(boolean percent);

    void setPiesWeighted(boolean weighted);

    void setSeriesLinesVisible(boolean visible);

    void setStartAngle(int angle) throws F1Exception;

    void setSmooth(boolean smooth);

    void setStacked(boolean stacked);

    void setVaryColors(boolean varyColors);

    void setXGapRatio(int ratio) throws F1Exception;

    boolean isValidFor(boolean value);

    boolean isBubble3D();

    boolean isShowNegatives();
}
