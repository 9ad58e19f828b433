/*
 * Label element for a 3D data point drawn with a leader line. updateShape projects the centre of a
 * point's extent and a tip at halfWidth along the given angle onto screen coordinates, stores them
 * as origin and end, places the rotated label, configures the leader and sets bounds. Painting,
 * highlighting and later relayout (updateGeometry, setBounds, layoutLabel) reuse those stored
 * coordinates through the LeaderLine, so updateShape must run first.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartGeometry;
import com.f1j.chart.ChartModel2;
import com.f1j.chart.LeaderLine;
import com.f1j.chart.SeriesEntry;
import com.f1j.chart.threed.paint.Path3D;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;
import com.f1j.math.PolarMath;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;

public class DataPoint3D extends Slab3D {

    /**
     * Label size in pixels, set by updateShape; origin is the projected centre and endX/endY the
     * projected tip.
     */
    private int width;
    private int height;
    private int originX;
    private int originY;

    private LeaderLine shape;

    int endX;
    int endY;

    /**
     * Half the extent along X in model units, not pixels.
     */
    float halfWidth;

    public DataPoint3D(ChartModel2 cm2, SeriesEntry entry) {
        super(cm2, entry);
        shape = new LeaderLine(this);
    }

    public boolean isDrawable() {
        return true;
    }

    /**
     * Returns the leader angle rather than a depth.
     */
    public double getDepth2() {
        return shape.angle;
    }

    public int getEndX() {
        return endX;
    }

    public int getEndY() {
        return endY;
    }

    public float getDepth() {
        // Negative infinity places this item at the extreme low end of any depth ordering.
        return Float.NEGATIVE_INFINITY;
    }

    public void setBounds(int x, int y) {
        super.setBounds(x, y);
        // The leader is relaid out from the stored origin whenever the bounds move.
        shape.layout(x, y, originX, originY, getHalfWidth(), getHalfHeight());
    }

    public void paintFront(Painter canvas) {
        shape.drawFront(canvas, originX, originY, height);
    }

    public void paintBack(Painter canvas) {
        shape.drawBack(canvas, originX, originY, height);
    }

    /**
     * Example: width 60, height 20 gives radiusX 30+4 = 34 and radiusY 10+4 = 14; when not left
     * aligned, x is shifted left by the full width so the label ends at the polar point.
     */
    public void layoutLabel(HitRect rect, boolean leftAligned) {
        int radiusX = getHalfWidth() + width / 15;
        int radiusY = getHalfHeight() + width / 15;
        x = (int) (originX + PolarMath.polarX(radiusX, shape.angle));
        y = (int) (originY + PolarMath.polarY(radiusY, shape.angle)) - getTextOffset();
        if (!leftAligned) {
            x -= width;
        }
    }

    public void setHighlighted(boolean highlighted) {
        shape.markHighlighted(endX, endY, highlighted);
    }

    public void drawHighlight(boolean highlighted, int offsetX, int offsetY, PointArray polygon) {
        shape.paintHighlight(endX, endY, highlighted, offsetX, offsetY, ((PlotArea3D) super.parent.plotArea).highlightStyle, polygon);
    }

    /**
     * Re-places the label from the stored origin and end without reprojecting.
     */
    public void updateGeometry(HitRect rect) {
        ChartGeometry.placeRotatedLabel(this, originX, originY, endX, endY, halfWidth, shape.angle, getHalfHeight(), getHalfWidth());
        if (hasLeader()) {
            shape.setGeometry(getLeaderStyle(), originX, originY, endX, endY);
            relayout(false);
        } else {
            layoutSelf();
        }
        setBounds(endX, endY);
    }

    void updateShape(PaintContext3D projection, Path3D path, double angle, float x1, float x2, float y1, float y2, float z1, float z2, int labelWidth, int labelHeight) {
        if (!isSizeable()) {
            return;
        }
        width = labelWidth;
        height = labelHeight;

        halfWidth = Math.abs(x2 - x1) / 2F;
        float centerX = (x1 + x2) / 2F;
        float centerZ = (z1 + z2) / 2F;
        // The lower or upper half of the angle chooses whether the y2 or y1 plane is projected.
        boolean lowerHalf = ChartGeometry.isLowerHalf(angle);
        Vector3D vec3 = projection.project(centerX, lowerHalf ? y2 : y1, centerZ);
        originX = (int) vec3.x;
        originY = (int) vec3.y;

        // Example: x1 0, x2 10 gives halfWidth 5 and centerX 5, so the tip lies 5 units from the
        // centre along the angle in the X-Z plane.
        float tipX = (float) (centerX + PolarMath.polarX(halfWidth, angle));
        float tipZ = (float) (centerZ + PolarMath.polarY(halfWidth, angle));
        vec3 = projection.project(tipX, lowerHalf ? y2 : y1, tipZ);
        endX = (int) vec3.x;
        endY = (int) vec3.y;
        ChartGeometry.placeRotatedLabel(this, originX, originY, endX, endY, halfWidth, angle, getHalfHeight(), getHalfWidth());

        textWidth = getTextWidth();
        textHeight = getTextHeight();

        if (hasLeader()) {
            short style = getLeaderStyle();
            // in the upper half these leader styles start from the far face
            if (!lowerHalf && (style == 2 || style == 3)) {
                vec3 = projection.project(centerX, y2, centerZ);
                originX = (int) vec3.x;
                originY = (int) vec3.y;

                vec3 = projection.project(tipX, y2, tipZ);
                endX = (int) vec3.x;
                endY = (int) vec3.y;
            }
            shape.setGeometry(style, originX, originY, endX, endY);
            relayout(false);
        } else {
            layoutSelf();
        }
        setBounds(endX, endY);
        shape.angle = angle;
    }

    public int getHalfWidth() {
        // Integer division, so a width of 15 gives 7.
        return width / 2 ;
    }

    public int getHalfHeight() {
        return height / 2;
    }

}
