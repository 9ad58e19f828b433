package com.f1j.chart;

/**
 * The view of a value axis of a 2-D plot: values map linearly (or by their logarithm on a log
 * scale) from the scale's minimum at the start of the plot edge to its maximum at the end, the
 * other way round when the scale is reversed.
 */
class ValueAxis extends ChartAxisBase {
    ValueAxis(ChartAxisGroup axisGroup) {
        super(axisGroup);
    }

    public boolean acceptsKind(short kind) {
        // Only scale kind 1, the type ValueScale reports, fits this axis.
        return kind == 1;
    }

    /**
     * Minimum, maximum, major and minor unit of the scale.
     */
    private double[] getLimits() {
        if (this.scale instanceof ValueScale) {
            return ((ValueScale) this.scale).computeLimits();
        }

        // A scale other than ValueScale gets major and minor units of 1.
        return new double[] { this.scale.getMin(), this.scale.getMax(), 1.0D, 1.0D };
    }

    /**
     * The value of the major or minor tick with the given index, counted from the minimum; on a
     * log scale the major unit is the factor between ticks.
     */
    double getTickValue(int index, boolean major) {
        double[] limits = this.getLimits();
        if (this.scale.isLogarithmic()) {
            // The major flag is not used on a log scale. Example: minimum 1, unit 10, index 2
            // gives 100.
            return limits[0] * Math.pow(limits[2], (double) index);
        }

        // Example: minimum 0, major unit 20, minor unit 4, index 3 gives 60 for a major tick and
        // 12 for a minor one.
        return limits[0] + (double) index * (major ? limits[2] : limits[3]);
    }

    int computeCoordinate(double ordinate, boolean snapToTicks) {
        if (snapToTicks && !this.scale.isLogarithmic()) {
            double[] limits = this.getLimits();
            // Rounds to the nearest major tick. Example: minimum 0, unit 20, value 47 gives 2.35
            // units, which becomes 2 units, so 40.
            ordinate = limits[0] + (double) Math.round((ordinate - limits[0]) / limits[2]) * limits[2];
        }

        return this.toAxisPixel(this.scale.scaleValue(ordinate, false));
    }

    int computeOffset(double ordinate) {
        return this.computeCoordinate(ordinate, false);
    }

    /**
     * The pixels one unit of value takes at the given value.
     */
    int computeValueCoordinate(double abscissa) {
        // The absolute value keeps the width positive when the axis runs the other way.
        return Math.abs(this.computeCoordinate(abscissa + 1.0D, false) - this.computeCoordinate(abscissa, false));
    }

    int getBaseCoordinate() {
        return this.computeCoordinate(this.scale.getBaseValue(), false);
    }

    /**
     * Where the other axis crosses: the scale's base value, kept inside the scale.
     */
    int getBaseline() {
        return this.getBaseCoordinate();
    }

    int computeEndCoordinate(int skipTicks, int skipMinorTicks) {
        return this.computeCoordinate(this.getTickValue(skipTicks, true), false);
    }

    int computeSideCoordinate(int axesHeight, boolean limitPadding) {
        return this.computeCoordinate(this.getTickValue(axesHeight, limitPadding), false);
    }

    /**
     * A log scale has no minor unit of its own: its minor ticks fall on the major ones.
     */
    public int getTickCount(boolean major) {
        return super.getTickCount(major || this.scale != null && this.scale.isLogarithmic());
    }
}
