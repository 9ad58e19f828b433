package com.f1j.chart;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

/**
 * A chart series that adds a range flag and a range index on top of ChartSeries.
 */
public class SimpleSeriesGroup extends ChartSeries
{

    public boolean rangeEnabled;
    public int rangeIndex;
    /**
     * The axis takes part in the chart's layout; a stock chart's volume style turns the primary
     * value axis off.
     */
    public boolean enabled = true;
    /**
     * The axis type getType reports, 1 by default.
     */
    public short type = 1;

    SimpleSeriesGroup(PlotGroup plotGroup)
    {
        super(plotGroup);
    }

    private short axisKind = 1;

    /**
     * An axis of the given kind: 0 category, 1 value, 2 series.
     */
    SimpleSeriesGroup(PlotGroup plotGroup, short axisKind)
    {
        super(plotGroup);
        this.axisKind = axisKind;
    }

    public short getKind()
    {
        return axisKind;
    }

    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Runs from the ChartSeries constructor too, so it sets only the axis' own flags.
     */
    public void initDefaults()
    {
        visible = true;
        adjacentVisible = true;
        lengthRatio = 1;
    }

    public boolean hasData()
    {
        return chartHost.getCount() > 0;
    }

    /**
     * Number of categories: the most points any series of the axis group has.
     */
    public int getPointCount()
    {
        int count = 0;
        for (int i = 0; i < chartHost.values.getSize(); i++)
        {
            SeriesGroup group = (SeriesGroup) chartHost.values.get(i);
            for (int j = 0; j < group.getSize(); j++)
                count = Math.max(count, group.getSeries(j).getSeriesCount());
        }
        return count;
    }

    /**
     * Where the bars of the axis start.
     */
    public double getDefaultValue()
    {
        return typeSpec.getBaseValue();
    }

    /**
     * The distance between two major ticks: the major unit of a value scale, the tick frequency
     * of a category scale.
     */
    public double getStepValue()
    {
        if (typeSpec instanceof ValueScale)
            return ((ValueScale) typeSpec).computeLimits()[2];
        return ((CategoryScale) typeSpec).tickFrequency;
    }

    /**
     * typeSpec is replaced whenever it is null or the group is not type one, so after this call it
     * is never null.
     */
    public void ensureSeriesLines()
    {
        if (typeSpec == null || !isTypeOne())
            typeSpec = new ValueScale(this);
    }

    public void copy(Copyable source, CopyInfo info)
    {
        super.copy(source, info);
        SimpleSeriesGroup other = (SimpleSeriesGroup)source;
        rangeEnabled = other.rangeEnabled;
        rangeIndex = other.rangeIndex;
        enabled = other.enabled;
        type = other.type;
    }

    public boolean isPlotVisible()
    {
        return !isEmptySeries() && getChartModel().canRender();
    }

    public int getCount()
    {
        return chartHost.getCount();
    }

    public int getIndex()
        throws F1Exception
    {
        return rangeIndex;
    }

    public int getIndexValue()
    {
        return rangeIndex;
    }

    public short getType()
    {
        return type;
    }

    public double getMinimum()
    {
        return chartHost.getExtreme(false);
    }

    public double getMaximum()
    {
        return chartHost.getExtreme(true);
    }

    public boolean isRangeEnabled()
        throws F1Exception
    {
        return rangeEnabled;
    }

    public boolean isRangeFlag()
    {
        return rangeEnabled;
    }

    public boolean isEmptySeries()
    {
        return getDocument().isPlainTypeOne();
    }

    public boolean isNotDefaultState()
    {
        // Also true when the count differs from 1 or the host is non-empty, provided the base
        // state is not default.
        return super.isNotDefaultState() && (getCount() != 1 || !chartHost.isEmpty());
    }

    /**
     * Values failing the percent check throw. The series is marked dirty only when the index
     * changes.
     */
    public void setRangeIndex(int index)
        throws F1Exception
    {
        if (!ChartValidator.isValidPercent(index))
            ObjConst.throwInvalidValue();
        if (rangeIndex != index)
        {
            rangeIndex = index;
            setDirty(false);
        }
    }

    public void setRangeEnabled(boolean enabled)
        throws F1Exception
    {
        if (rangeEnabled != enabled)
        {
            rangeEnabled = enabled;
            setDirty(true);
        }
    }

    /**
     * Defaults are applied after the superclass reset so that they win: range enabled, index 1.
     */
    void reset()
    {
        super.resetColor();
        rangeEnabled = true;
        rangeIndex = 1;
    }
}
