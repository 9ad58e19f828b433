package com.f1j.chart;

/**
 * The view of a category (or date) axis of a 2-D plot. Categories are counted from 0; position p
 * is the edge before category p. When the value axis crosses between categories each category
 * fills a slot and its point sits in the middle; otherwise the points sit on the ticks.
 */
class CategoryAxis extends ChartAxisBase {
    CategoryAxis(ChartAxisGroup axisGroup) {
        super(axisGroup);
    }

    public boolean acceptsKind(short kind) {
        return kind != 1;
    }

    private int getCount() {
        // At least 1, so an axis with no categories still has one slot and computeOffset never
        // divides by zero.
        return Math.max(this.scale.getCategoryCount(), 1);
    }

    private int getSlotCount() {
        // Between ticks, n categories fill n slots; on ticks, n points leave n-1 gaps, at least 1.
        // For example, 5 categories give 5 slots or 4 gaps.
        return this.scale.isBetween() ? this.getCount() : Math.max(this.getCount() - 1, 1);
    }

    private int getTickFrequency() {
        // At least 1, so getTickCount never divides by zero; a scale that is not a CategoryScale
        // ticks every category.
        return this.scale instanceof CategoryScale ? Math.max(((CategoryScale) this.scale).tickFrequency, 1) : 1;
    }

    /**
     * The pixel of position p; a reversed axis counts from its far end.
     */
    int computeOffset(double ordinate) {
        // For example, with 4 slots, position 1 is a fraction of 0.25 of the axis.
        double fraction = ordinate / (double) this.getSlotCount();
        return this.toAxisPixel(this.reversed ? 1.0D - fraction : fraction);
    }

    int computeCoordinate(double ordinate, boolean snapToTicks) {
        if (snapToTicks) {
            ordinate = (double) Math.round(ordinate);
        }

        // The half-slot shift puts the point in the middle of its slot: category 2 sits at
        // position 2.5.
        return this.computeOffset(this.scale.isBetween() ? ordinate + 0.5D : ordinate);
    }

    /**
     * The width of the category slot in pixels.
     */
    int computeValueCoordinate(double abscissa) {
        return Math.abs(this.computeOffset(abscissa + 1.0D) - this.computeOffset(abscissa));
    }

    int getBaseCoordinate() {
        return this.computeOffset(0.0D);
    }

    /**
     * Where the value axis crosses: at the first or last edge, or at the given category
     * (numbered from 1).
     */
    int getBaseline() {
        double position;
        if (this.scale.crossesAtMax) {
            position = (double) this.getSlotCount();
        } else if (this.scale.crossesAtMin || this.scale.autoCross) {
            position = 0.0D;
        } else {
            // crossValue counts from 1 and is held inside the axis. For example, crossValue 3
            // gives position 2, and 0 gives position 0.
            position = Math.max(0.0D, Math.min((double) this.getSlotCount(), this.scale.crossValue - 1.0D));
        }

        return this.computeOffset(position);
    }

    /**
     * The middle of the span categories starting at the given one.
     */
    int computeEndCoordinate(int skipTicks, int skipMinorTicks) {
        int span = Math.max(skipMinorTicks, 1);
        // For a span of 3 from category 4: between ticks, 4 + 1.5 = 5.5 is the middle of slots 4
        // to 6; on ticks, 4 + 1 = 5 is the middle point.
        return this.scale.isBetween() ? this.computeOffset((double) skipTicks + (double) span / 2.0D) : this.computeOffset((double) skipTicks + (double) (span - 1) / 2.0D);
    }

    /**
     * The tick with the given index, every tick-frequency categories; categories have no minor
     * ticks of their own, so minor ticks fall on the major ones.
     */
    int computeSideCoordinate(int axesHeight, boolean limitPadding) {
        // The index counts ticks, not categories: tick 2 at frequency 3 is position 6.
        return this.computeOffset((double) (axesHeight * this.getTickFrequency()));
    }

    public int getTickCount(boolean major) {
        if (this.scale == null) {
            return 0;
        }

        // For example, 10 slots at frequency 3 give 10 / 3 + 1 = 4 ticks, at positions 0, 3, 6 and
        // 9.
        return this.getSlotCount() / this.getTickFrequency() + 1;
    }
}
