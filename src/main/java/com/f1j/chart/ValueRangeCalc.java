/*
 * Computes and caches the minimum and maximum positions and values and a total for one series
 * collection, writing each point's plot values along the way. Every getter and buildDataRange
 * calls recalculate, which only does work after markDirty. When there are series values, each
 * point is placed at its ordinal, and its value is derived by interpolation, stacking, normalizing
 * and percent rules. Otherwise the points are treated as parts of a whole, and each gets its value
 * and a rounded percent, adjusted toward a total of 100.
 */
package com.f1j.chart;

import com.quavivan.util.Array;
import com.quavivan.util.Obj;
import com.quavivan.util.Cell;

public class ValueRangeCalc extends Obj {
    /**
     * Starts false, so a new instance returns zeros from every getter until markDirty is called.
     */
    private boolean dirty;
    private double minValue;
    /**
     * In the series-values branch minValue and maxValue track the second plot value, which is the
     * ordinal, while minSecondary and maxSecondary track the first, the plotted value.
     */
    private double maxValue;
    private double minSecondary;
    private double maxSecondary;
    /**
     * Sum of base values, filled only when there are no series values and zero otherwise.
     */
    private double totalSum;
    private SeriesCollection seriesHost;
    /**
     * Reused Cell that carries the highlighted sum into the summary of the last point's first
     * group.
     */
    private Cell sumCache;

    ValueRangeCalc(SeriesCollection seriesCollection) {
        seriesHost = seriesCollection;
    }

    PointList buildDataRange(boolean flag) {
        // Recalculating first makes the plot values put into the list current; the list is sized
        // to the series list for flag and filled in order.
        recalculate();
        Array array = seriesHost.getSeriesList(flag);
        PointList pointList = seriesHost.getChartHost().createPointList();
        int i = array.getSize();
        pointList.resize(i, false, false);
        for (int j = 0; j < i; j++)
            pointList.setPoint(j, ((DataPoint) array.get(j)).getPlotValues());

        return pointList;
    }

    double getMaxValue() {
        recalculate();
        return maxValue;
    }

    double getMaxSecondary() {
        recalculate();
        return maxSecondary;
    }

    double getMinValue() {
        recalculate();
        return minValue;
    }

    double getMinSecondary() {
        recalculate();
        return minSecondary;
    }

    double getTotal() {
        recalculate();
        return totalSum;
    }

    void markDirty() {
        dirty = true;
    }

    void recalculate() {
        if (!dirty)
            return;
        // Marked clean first: the base value of a stacked series reads the axis scale, which reads
        // these values again and so finds this series empty.
        dirty = false;
        ChartContext2 model = seriesHost.getChartHost();
        SeriesGroup seriesGroup = seriesHost.getParent();
        // Minimums and maximums start from ChartValidator's two infinities and are narrowed by
        // each point through Math.min and Math.max.
        minValue = ChartValidator.getInfinity(true);
        maxValue = ChartValidator.getInfinity(false);
        minSecondary = ChartValidator.getInfinity(true);
        maxSecondary = ChartValidator.getInfinity(false);
        totalSum = 0.0D;
        if (model.hasSeriesValues()) {
            boolean stacked = seriesGroup.isStacked();
            boolean accumulated = seriesGroup.isAccumulated();
            boolean normalized = seriesGroup.isNormalized();
            boolean percent = seriesGroup.isPercent();
            boolean layered = seriesGroup.isLayered();
            boolean clampNegative = seriesGroup.isClampNegative();
            boolean logScale = model.isLog();
            boolean hasBase = stacked | accumulated;
            DataPoint lower = null;
            DataPoint upper = null;
            SeriesCollection previousSeries = normalized ? seriesHost.getPreviousSeries() : null;
            // A base value needs stacking or accumulation. With normalizing on, only a stacked
            // series with no previous series takes the axis base, and the others build on the
            // series below.
            boolean useBase = hasBase && (!normalized || stacked && previousSeries == null);
            double baseValue = useBase ? seriesHost.getSeriesState().getModel().getGroup().typeSpec.getBaseValue() : 0.0D;
            // On a log scale, and only without normalizing, the third plot value is the point's
            // size divided by this divisor.
            double divisor = logScale ? seriesHost.getRootState().getDefaultValue(false) : 0.0D;
            int count = seriesHost.getSeriesCount();
            for (int j = 0; j < count; j++) {
                DataPoint point = seriesHost.getSeriesAt(j);
                PointValues values = point.getPlotValues();
                double ordinal = point.getOrdinal();
                values.setSecond(ordinal);
                double value;
                if (layered) {
                    if (point.isSkipped()) {
                        // skipped points are interpolated between the nearest non-skipped neighbours
                        if (lower == null || upper == null) {
                            for (int k = j + 1; k < count; k++) {
                                DataPoint candidate = seriesHost.getSeriesAt(k);
                                if (candidate.isSkipped())
                                    continue;
                                if (lower == null) {
                                    lower = candidate;
                                    continue;
                                }
                                upper = candidate;
                                break;
                            }

                            if (lower == null && upper == null)
                                lower = upper = point;
                            else if (upper == null) {
                                for (int i1 = lower.getIndex(); i1-- > 0;) {
                                    DataPoint candidate = seriesHost.getSeriesAt(i1);
                                    if (candidate.isSkipped())
                                        continue;
                                    upper = lower;
                                    lower = candidate;
                                    break;
                                }

                                if (upper == null)
                                    upper = lower;
                            }
                        }
                        if (lower == upper)
                            value = lower.value(clampNegative);
                        else {
                            double lowerValue = lower.value(clampNegative);
                            double lowerPosition = lower.getOrdinal() + 1.0D;
                            double slope = (upper.value(clampNegative) - lowerValue) / (upper.getOrdinal() + 1.0D - lowerPosition);
                            value = slope * (ordinal + 1.0D) + (lowerValue - slope * lowerPosition);
                            if ((clampNegative) && (value < 0.0D))
                                value = 0.0D;
                        }
                    } else {
                        // When lower and upper differ, the point becomes lower, and an upper at or
                        // before it is dropped so the next gap searches forward again.
                        if (lower == null)
                            lower = point;
                        else if (lower != upper) {
                            lower = point;
                            if (upper != null && upper.getIndex() <= lower.getIndex())
                                upper = null;
                        }
                        value = point.value(clampNegative);
                    }
                } else
                    value = point.value(clampNegative);
                if (normalized) {
                    // The value is placed on top of the first earlier series, walking back, that
                    // has a point at j. With accumulation only one whose value has the same sign
                    // counts, so positive and negative parts stack separately.
                    double below = 0.0D;
                    for (SeriesCollection other = previousSeries; other != null; other = other.getPreviousSeries())
                        if (other.isValidSeriesIndex(j)) {
                            double otherValue = other.getSeriesAt(j).getPlotValues().getFirst();
                            if (!accumulated || value >= 0.0D && otherValue >= 0.0D || value < 0.0D && otherValue < 0.0D) {
                                below = otherValue;
                                break;
                            }
                        }

                    if (percent) {
                        // A zero group total gives 0 instead of a division. Example: a value of 25
                        // with a total of 200 becomes 12.5.
                        double total;
                        if ((total = seriesGroup.getSeriesValue(j)) == 0.0D)
                            value = 0.0D;
                        else
                            value = value * 100D / total;
                    }
                    values.setFirst(below + value);
                    // The point then spans from its third value up to below + value, with the axis
                    // base as the lower end when useBase holds.
                    values.setThird(useBase ? baseValue : below);
                } else {
                    values.setFirst(value);
                    if (logScale)
                        values.setThird(point.getSizeValue() / divisor);
                    else if (hasBase)
                        values.setThird(baseValue);
                }
                double secondary = values.getSecond();
                double first = values.getFirst();
                minValue = Math.min(minValue, secondary);
                maxValue = Math.max(maxValue, secondary);
                minSecondary = Math.min(minSecondary, first);
                maxSecondary = Math.max(maxSecondary, first);
            }

        } else {
            // First pass: each visible point's first value is its base value, and the total is
            // summed.
            int width = seriesHost.getVisibleCount();
            for (int l = 0; l < width; l++) {
                DataPoint point = seriesHost.getSeriesAt(l);
                PointValues values = point.getPlotValues();
                double pointValue = point.getBaseValue();
                values.setFirst(pointValue);
                totalSum += pointValue;
            }

            int percentTotal = 0;
            double highlightSum = 0.0D;
            int highlightPercent = 0;
            boolean highlight = seriesGroup.hasHighlight();
            Array array = seriesHost.getChartHost().getSeriesArray();
            // The host's shared series array is resized to the visible count and refilled in point
            // order so it can be sorted below.
            array.setSize(width, false);
            for (int i2 = 0; i2 < width; i2++) {
                DataPoint point = seriesHost.getSeriesAt(i2);
                PointValues values = point.getPlotValues();
                double pointValue = point.getBaseValue();
                // Adding 0.5 before truncation rounds to nearest. Example: three values of 1 give
                // 33 each, so the total is 99.
                int pointPercent = (int) ((pointValue / totalSum) * 100D + 0.5D);
                values.setThird(pointPercent);
                if (highlight && point.highlighted) {
                    highlightSum += pointValue;
                    highlightPercent += pointPercent;
                }
                array.set(i2, point);
                percentTotal += pointPercent;
            }

            // spread the rounding difference to 100 percent over the leading points
            if (percentTotal != 0 && percentTotal != 100) {
                ToggleFlags toggleFlags = seriesHost.getChartHost().getToggles();
                toggleFlags.setReady();
                // For the three-values-of-1 case the difference is 1, so the first point in sorted
                // order goes from 33 to 34. A total of 0 is left alone.
                array.sort(toggleFlags);
                boolean roundUp = percentTotal < 100;
                int difference = Math.abs(percentTotal - 100);
                for (int l2 = 0; l2 < difference; l2++) {
                    PointValues values = ((DataPoint) array.get(l2)).getPlotValues();
                    values.setThird(values.getThird() + (roundUp ? 1 : -1));
                }

            }
            if (highlight) {
                // The last point receives the sum of the highlighted points in its first group's
                // summary, and its third value is replaced by their combined percent taken from
                // before the rounding adjustment.
                if (sumCache == null)
                    sumCache = new Cell();
                sumCache.setNumber(highlightSum);
                DataPoint last = seriesHost.getLastSeries();
                last.getGroup(0).setSummary(sumCache);
                PointValues values = last.getPlotValues();
                values.setFirst(last.getBaseValue());
                values.setThird(highlightPercent);
            }
        }
    }
}
