/*
 * Declares the series operations that other code uses, covering linkage, point count, labels,
 * primary and secondary data with their options, the type spec and chart type, and the axis view's
 * format, visibility, title, grid lines, tick marks and length ratio. ChartSeries implements it
 * and leaves getPointCount, getKind and isVisible to its subclasses. Data mode, data-enabled,
 * style and inverted are declared to throw F1Exception, and ChartSeries answers all four as
 * unsupported through ObjConst.
 */
package com.f1j.chart;

import com.quavivan.util.F1Exception;

public interface ChartSeriesView extends FormattableChartObject {
    public abstract boolean isLinked();

    public abstract int getPointCount();

    public abstract SeriesOptions getLabelSet();

    public abstract int getDataMode() throws F1Exception;

    public abstract int getVersion();

    public abstract FormattableChartObject getPrimaryOptions();

    public abstract SeriesData getPrimaryData();

    public abstract FormattableChartObject getSecondaryOptions();

    public abstract SeriesData getSecondaryData();

    public abstract ChartFormatState getTypeSpec();

    public abstract short getChartType();

    public abstract SeriesState getSeriesState();

    public abstract short getKind();

    public abstract boolean isDataEnabled() throws F1Exception;

    public abstract boolean isSupported();

    public abstract boolean isTypeOne();

    public abstract boolean isVisible();

    public abstract void setDataMode(int mode) throws F1Exception;

    public abstract void setStyle(short style) throws F1Exception;

    public abstract void setInverted(boolean inverted) throws F1Exception;

    /**
     * In ChartSeries, types 0 to 2 replace the type spec and any other new type only resets the
     * current one.
     */
    public abstract void setType(short type);

    public abstract Format getFormat();

    public abstract void setFormat(Format format) throws F1Exception;

    public abstract void setVisible(boolean visible);

    public abstract ChartTitle getTitle();

    public abstract GridLines getMajorGrid();

    public abstract GridLines getMinorGrid();

    public abstract Tick getMajorTickMarks();

    public abstract Tick getMinorTickMarks();

    public abstract boolean isAdjacentVisible();

    public abstract void setAdjacentVisible(boolean visible);

    public abstract int getLengthRatio();

    /**
     * ChartSeries accepts only ratios that pass ChartValidator.isValidPercent.
     */
    public abstract void setLengthRatio(int ratio) throws F1Exception;
}
