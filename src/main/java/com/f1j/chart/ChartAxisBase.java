/*
 * Base for an axis held by a ChartAxisGroup (owner). Subclasses supply the compute* methods that
 * turn data values into pixel coordinates along the axis. This class places lines, ticks, labels
 * and edge points relative to the sibling axis that owner pairs it with, and to the group's
 * bounds. updateSides sets the vertical, labelsOpposite, atEnd and atMaximum flags that
 * assignBounds, layoutAxis and the placement methods read, so it has to run before them.
 */
package com.f1j.chart;

import com.quavivan.paint.IntRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Rect;

abstract class ChartAxisBase extends ChartAxis {
    /**
     * Supplies the sibling axis, the role tests (primary, tertiary, leading, trailing) and the
     * plot bounds.
     */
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
     * Only an axis that crosses at a given value and is not tertiary is shifted, by the sibling's
     * baseline relative to the sibling line. For example, when vertical without opposite labels,
     * with a sibling line x1 of 50, a baseline of 120 and a value of 80, the result is 10.
     */
    public int mapCoordinate(int value) {
        switch (getCrossType()) {
            case 3:
                if (!this.owner.isTertiary(this)) {
                    ChartAxisBase secondary = getSibling();
                    int baseline = secondary.getBaseline();
                    if (vertical) {
                        if (labelsOpposite) {
                            value = baseline - (secondary.line.x2 - value);
                        } else {
                            value = secondary.line.x1 + value - baseline;
                        }
                    } else if (labelsOpposite) {
                        value = secondary.line.y1 + value - baseline;
                    } else {
                        value = baseline - (secondary.line.y2 - value);
                    }
                }
            // Case 3 falls through here to return the adjusted value.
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

    public void setSpanEnds(Offset start, Offset end, int skipTicks, boolean limitPadding, boolean spanEdges) {
        // The span crosses the plot at this coordinate, running the full length of the sibling's
        // axis line.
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
        return sibling.line;
    }

    public void setPointPosition(Offset p, int position, int centerOrLength) {
        int coordinate = computeEndCoordinate(position, centerOrLength);
        if (vertical) {
            p.vertical = coordinate;
        } else {
            p.horizontal = coordinate;
        }

        // Across the axis, min and max crossings snap to the group's edge, type 3 uses this axis's
        // own line, and automatic crossing leaves the value unchanged.
        switch (getCrossType()) {
            case 1:
            case 2:
                setEdgePoint(p);
                break;
            case 3:
                if (vertical) {
                    p.horizontal = this.line.x1;
                } else {
                    p.vertical = this.line.y1;
                }
            case 0:
            default:
        }
    }

    public void setEdgePoint(Offset p) {
        HitRect area = this.owner.bounds;
        if (vertical) {
            // atMaximum picks the right edge for a vertical axis and the top edge for a horizontal
            // one.
            p.horizontal = this.atMaximum ? area.getRight() : area.x;
        } else {
            p.vertical = this.atMaximum ? area.y : area.getBottom();
        }
    }

    public void setSegmentEnds(Offset start, Offset end, int position, int length, short style, boolean skipTicks) {
        // The start sits on this axis line; extendSegment derives the end from it.
        int coordinate = computeSideCoordinate(position, skipTicks);
        if (vertical) {
            start.horizontal = this.line.x1;
            start.vertical = coordinate;
        } else {
            start.horizontal = coordinate;
            start.vertical = this.line.y1;
        }
        extendSegment(start, end, position, length, style);
    }

    public void setLabelAnchor(Painter painter, Offset p) {
        int offset = labelLayout.getOffset(painter);
        if (vertical) {
            // Labels sit offset outward from the group bounds on the label side, centred along the
            // axis line.
            p.horizontal = this.labelsOpposite ? (this.owner.getRight() + offset) : (((HitRect) this.owner).x - offset);
            p.vertical = this.line.y1 + getExtent() / 2;
        } else {
            p.horizontal = this.line.x1 + getExtent() / 2;
            p.vertical = this.labelsOpposite ? (((HitRect) this.owner).y - offset) : (this.owner.getBottom() + offset);
        }

    }

    ChartPlotModel getGroup() {
        return this.owner.getModel();
    }

    public boolean isEnabled() {
        return this.isDisplayed();
    }

    public boolean differsFromPrevious() {
        // A tertiary axis differs only when its start flag differs from the secondary axis's; any
        // other axis always differs.
        return this.owner.isTertiary(this) ? this.isAtStart() != this.owner.secondaryAxis.isAtStart() : true;
    }

    public boolean isAtStart() {
        return this.owner.isLeading(this);
    }

    public boolean differsFromNext() {
        return this.owner.isTertiary(this) ? this.isAtEnd() != this.owner.secondaryAxis.isAtEnd() : true;
    }

    public boolean isSelectable() {
        return this.model.isSelectable();
    }

    public boolean isAtEnd() {
        return this.owner.isTrailing(this);
    }

    public boolean isOuterEdge() {
        // With several axis groups, the first primary axis is outer only with opposite labels, the
        // last only without, and middle ones never. A single group, or any non-primary axis, is
        // always outer.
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

    public boolean hasPositiveExtent() {
        boolean hasPositiveExtent = this.scale.hasPositiveExtent();
        // A primary axis also needs its sibling's scale to be positive.
        if (hasPositiveExtent && this.owner.isPrimary(this)) {
            hasPositiveExtent = ((ChartAxis) this.getSibling()).scale.isPositive();
        }

        return hasPositiveExtent;
    }

    /**
     * Where this axis crosses its sibling, from the sibling scale's crossing setting: 0 where the
     * scale decides, 1 at its minimum, 2 at its maximum, 3 at a given value.
     */
    short getCrossType() {
        AxisScale other = this.getSibling().scale;
        // With no sibling scale the axis falls back to automatic crossing. A minimum crossing is
        // checked before a maximum one, so when both are set the result is 1.
        if (other == null) {
            return 0;
        }

        if (other.crossesAtMin) {
            return 1;
        }

        if (other.crossesAtMax) {
            return 2;
        }

        return (short) (other.autoCross ? 0 : 3);
    }

    /**
     * The primary axis runs across when the plot stands upright (its element is active), the
     * value axes then run up; labels go where the group puts them, and the axis line with them.
     */
    void updateSides() {
        boolean upright = ((ChartElement) this.getGroup()).active;
        this.vertical = this.owner.isPrimary(this) ? !upright : upright;
        this.labelsOpposite = this.owner.isOnOppositeSide(this);
        // atEnd and atMaximum both follow the label side, so assignBounds and setEdgePoint move
        // the line and edge points there too.
        this.atEnd = this.labelsOpposite;
        this.atMaximum = this.labelsOpposite;
    }

    /**
     * Lays the axis line along the edge of rect on the axis' side; the right and bottom edges are
     * the last pixels inside.
     */
    void assignBounds(HitRect rect) {
        if (vertical) {
            // For example, rect x = 10 with width 100 puts a right-side line at x = 109.
            int x = this.atEnd ? rect.getRight() - 1 : rect.x;
            this.line.set(x, rect.y, x, rect.getBottom() - 1);
        } else {
            // For a horizontal axis, atEnd puts the line at the top edge, not the bottom.
            int y = this.atEnd ? rect.y : rect.getBottom() - 1;
            this.line.set(rect.x, y, rect.getRight() - 1, y);
        }
    }

    /**
     * Where the sibling axis line crosses this axis.
     */
    int getPosition() {
        return this.getBaseline();
    }

    /**
     * Takes the room of the tick marks and labels from rect on the label side, and at the ends
     * the room by which the first and last labels stick out past the axis line.
     */
    void layoutAxis(Painter painter, Rect rect) {
        // rect holds margins, so adding the tick and label reach widens the margin on the label
        // side.
        int reach = this.labelLayout.getOffset(painter);
        if (vertical) {
            if (this.labelsOpposite) {
                rect.right += reach;
            } else {
                rect.left += reach;
            }
        } else if (this.labelsOpposite) {
            rect.top += reach;
        } else {
            rect.bottom += reach;
        }

        if (this.isLabelVisible() && this.labelLayout instanceof AxisLabelRenderer) {
            AxisLabels labels = ((AxisLabelRenderer) this.labelLayout).labels;
            if (labels.hasTexts() && labels.getHigh() > labels.getLow()) {
                if (vertical) {
                    // Each end margin becomes at least the overhang of the outermost label. For
                    // example, a line top of 40 and a lowest label edge of 30 need 10.
                    rect.top = Math.max(rect.top, this.line.getTop() - labels.getLow());
                    rect.bottom = Math.max(rect.bottom, labels.getHigh() - this.line.getBottom());
                } else {
                    rect.left = Math.max(rect.left, this.line.getLeft() - labels.getLow());
                    rect.right = Math.max(rect.right, labels.getHigh() - this.line.getRight());
                }
            }
        }
    }
}
