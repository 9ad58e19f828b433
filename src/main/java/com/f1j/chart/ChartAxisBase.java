package com.f1j.chart;

import com.quavivan.paint.IntRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.HitRect;

abstract class ChartAxisBase extends ChartAxis {
    ChartAxisGroup owner;

    abstract int computeValueCoordinate(double abscissa);

    abstract int getBaseCoordinate();

    abstract int computeOffset(double ordinate);

    abstract int getBaseline();

    abstract int computeCoordinate(double ordinate, boolean snapToTicks);

    abstract int computeEndCoordinate(int skipTicks, int skipMinorTicks);

    abstract int computeSideCoordinate(int axesHeight, boolean limitPadding);

    ChartAxisBase(ChartAxisGroup axisGroup) {
        super(axisGroup.owner);
        this.owner = axisGroup;
    }

    /**
     * Only cross type 3 remaps, and only for a non-tertiary axis, shifting value from the
     * sibling's baseline to the plot edge on the label side. Case 3 falls through to return the
     * shifted value.
     */
    public int mapCoordinate(int value) {
        switch (getCrossType()) {
            case 3:
                if (!this.owner.isTertiary(this)) {
                    ChartAxisBase secondary = getSibling();
                    int baseline = secondary.getBaseline();
                    if (vertical) {
                        if (labelsOpposite) {
                            value = baseline - (secondary.plotArea.x2 - value);
                        } else {
                            value = secondary.plotArea.x1 + value - baseline;
                        }
                    } else if (labelsOpposite) {
                        value = secondary.plotArea.y1 + value - baseline;
                    } else {
                        value = baseline - (secondary.plotArea.y2 - value);
                    }
                }
            case 0:
            case 1:
            case 2:
            default:
                return value;
        }
    }

    private ChartAxisBase getSibling() {
        return this.owner.otherAxis(this);
    }

    public IntRect createBounds() {
        return new IntRect();
    }

    public AxisScroller createAdapter() {
        return new AxisScroller(this);
    }

    /**
     * The line runs across the sibling axis's full plot span at this axis's side coordinate.
     */
    public void setSpanEnds(Offset start, Offset end, int skipTicks, boolean limitPadding, boolean spanEdges) {
        int coordinate = computeSideCoordinate(skipTicks, spanEdges);
        IntRect sibling = this.getSiblingBounds();
        if (vertical) {
            start.horizontal = sibling.x1;
            end.horizontal = sibling.x2;
            start.vertical = coordinate;
            end.vertical = coordinate;
        } else {
            start.vertical = sibling.y1;
            end.vertical = sibling.y2;
            start.horizontal = coordinate;
            end.horizontal = coordinate;
        }
    }

    private IntRect getSiblingBounds() {
        ChartAxisBase sibling = this.getSibling();
        return sibling.plotArea;
    }

    public void setPointPosition(Offset p, int position, int centerOrLength) {
        int coordinate = computeEndCoordinate(position, centerOrLength);
        if (vertical) {
            p.vertical = coordinate;
        } else {
            p.horizontal = coordinate;
        }

        // Cross types 1 and 2 pin the point to the group's outer edge. Type 3 pins it to this
        // axis's plot start and falls through to do nothing more.
        switch (getCrossType()) {
            case 1:
            case 2:
                setEdgePoint(p);
                break;
            case 3:
                if (vertical) {
                    p.horizontal = ((IntRect) this.plotArea).x1;
                } else {
                    p.vertical = ((IntRect) this.plotArea).y1;
                }
            case 0:
            default:
        }
    }

    public void setEdgePoint(Offset p) {
        HitRect area = this.owner.bounds;
        if (vertical) {
            // Vertical axes use the right edge at maximum. Horizontal ones use the top, because
            // screen y grows downward.
            p.horizontal = this.atMaximum ? area.getRight() : area.x;
        } else {
            p.vertical = this.atMaximum ? area.y : area.getBottom();
        }
    }

    /**
     * Unlike setSpanEnds, the start is anchored at this axis's own plot origin. extendSegment sets
     * end from it.
     */
    public void setSegmentEnds(Offset start, Offset end, int position, int centerOrLength, short length, boolean skipTicks) {
        int coordinate = computeSideCoordinate(position, skipTicks);
        if (vertical) {
            start.horizontal = ((IntRect) this.plotArea).x1;
            start.vertical = coordinate;
        } else {
            start.horizontal = coordinate;
            start.vertical = ((IntRect) this.plotArea).y1;
        }
        extendSegment(start, end, position, centerOrLength, length);
    }

    public void setLabelAnchor(Painter painter, Offset p) {
        int offset = labelLayout.getOffset(painter);
        if (vertical) {
            // Labels sit outside the group bounds by the layout offset, on the side chosen by
            // labelsOpposite.
            p.horizontal = this.labelsOpposite ? (this.owner.getRight() + offset) : (((HitRect) this.owner).x - offset);
            p.vertical = ((IntRect) this.plotArea).y1 + getExtent() / 2;
        } else {
            p.horizontal = ((IntRect) this.plotArea).x1 + getExtent() / 2;
            p.vertical = this.labelsOpposite ? (((HitRect) this.owner).y - offset) : (this.owner.getBottom() + offset);
        }

    }

    ChartPlotModel getGroup() {
        return this.owner.getModel();
    }

    public boolean isEnabled() {
        return this.format.isEnabled();
    }

    /**
     * A tertiary axis differs only if its leading state is not the same as the secondary axis's.
     * Other axes always differ.
     */
    public boolean differsFromPrevious() {
        return this.owner.isTertiary(this) ? this.isAtStart() != this.owner.secondaryAxis.isAtStart() : true;
    }

    public boolean isAtStart() {
        return this.owner.isLeading(this);
    }

    public boolean differsFromNext() {
        return this.owner.isTertiary(this) ? this.isAtEnd() != this.owner.secondaryAxis.isAtEnd() : true;
    }

    public boolean isSelectable() {
        return this.format.isSelectable();
    }

    public boolean isAtEnd() {
        return this.owner.isTrailing(this);
    }

    /**
     * With several axes, only the first or last primary axis can be outer, and only when its
     * labels face outward.
     */
    public boolean isOuterEdge() {
        if (this.owner.isPrimary(this)) {
            int size = this.getGroup().getAxisCount();
            if (size > 1) {
                int index = this.owner.getIndex();
                if (index == 0) {
                    return this.labelsOpposite;
                }

                if (index == size - 1) {
                    return !this.labelsOpposite;
                }

                return false;
            }
        }

        return true;
    }

    public boolean isDirectionFlipped() {
        return this.scale.isReversed();
    }

    public boolean isReversedAxis() {
        return this.scale.isReversed();
    }

    /**
     * For a primary axis the sibling scale must also be positive.
     */
    public boolean hasPositiveExtent() {
        boolean hasPositiveExtent = this.scale.hasPositiveExtent();
        if (hasPositiveExtent && this.owner.isPrimary(this)) {
            hasPositiveExtent = ((ChartAxis) this.getSibling()).scale.isPositive();
        }

        return hasPositiveExtent;
    }
}
