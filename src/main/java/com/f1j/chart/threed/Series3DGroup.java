/*
 * Base for 3D series groups that keep one SolidShape3D per item in a Vector. resizeItems grows or
 * truncates that list, filling new slots with the subclass's createShape, and onChange reruns it
 * before refreshing labels. Hit testing maps a painted depth item back to a shape index or to a
 * label view and its painter; rotation and right-angle checks come from the chart's view matrix.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartGroupBase;
import com.f1j.chart.ChartModel2;
import com.f1j.chart.ChartRenderContext;
import com.f1j.chart.ChartSeriesFormat2;
import com.f1j.chart.LabelSource;
import com.f1j.chart.LabelValues;
import com.f1j.chart.SeriesCollectionView;
import com.f1j.chart.SeriesEntry;
import com.f1j.chart.Series3DBase;
import com.f1j.chart.ThreeDSettings;
import com.f1j.chart.threed.paint.DepthItem;
import com.f1j.chart.threed.paint.LabelInfo3D;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;
import com.f1j.chart.threed.paint.SolidShape3D;
import com.quavivan.paint.CellValueBase;
import com.quavivan.util.Array;

abstract class Series3DGroup extends ChartGroupBase {

    /**
     * Holds one shape per item; slots that already exist are kept across resizes.
     */
    private java.util.Vector items = new java.util.Vector();

    Series3DGroup(ChartModel2 model) {
        super(model);
    }

    public Series3DBase createView(SeriesEntry entry) {
        return new Slab3D(super.model, entry);
    }

    public void onChange(SeriesCollectionView view) {
        super.onChange(view);
        // Resizing must come first because updateLabels reads each shape's label info.
        resizeItems();
        updateLabels();
    }

    public void paintSeries(PaintContext3D projection) {
    }

    boolean paintItemFor(ChartRenderContext context, DepthItem drawable) {
        int shapeCount = getShapeCount();
        // The first matching shape wins; otherwise the label views are checked.
        for(int j = 0; j < shapeCount; j++) {
            if(getShape(j) == drawable) {
                paintIndex(context, j);
                return true;
            }
        }

        return paintChild(context, drawable);
    }

    boolean paintChild(ChartRenderContext context, DepthItem drawable) {
        for(int i = 0; i < count; i++) {
            Series3DBase view = getSeriesView(i);
            // Unsizeable views are skipped; a hit on the view calls hitView and a hit on its fill
            // painter calls hitFill.
            if(view.isSizeable()) {
                if(view == drawable) {
                    hitView(context, view);
                    return true;
                }
                if(view.painter == drawable) {
                    hitFill(context);
                    return true;
                }
            }
        }

        return false;
    }

    void paintIndex(ChartRenderContext context, int i) {
        hitEntry(context, getEntryAt(i));
    }

    abstract SolidShape3D createShape();

    /**
     * Returns the view rotation, which getRangeLabel compares against its angle limits.
     */
    int getDataIndex() {
        return getChart3D().getViewMatrix().getRotation();
    }

    public int getItemCount() {
        return count;
    }

    int getViewCount() {
        return getShapeCount();
    }

    LabelInfo3D getItemHandle(int i) {
        return getShape(i).getLabelInfo();
    }

    Chart3DBase getChart3D() {
        return (Chart3DBase) getChartView();
    }

    public SeriesEntry getEntry(int i) {
        return entryAt(i);
    }

    SeriesEntry getEntryAt(int i) {
        return entryAt(i);
    }

    Slab3D getSeriesView(int i) {
        return (Slab3D) super.viewAt(i);
    }

    short getStyle(boolean flag) {
        return getChart3D().resolveStyle(flag);
    }

    SolidShape3D getShape(int i) {
        return (SolidShape3D) items.get(i);
    }

    int getShapeCount() {
        return items.size();
    }

    ThreeDSettings getDataRange() {
        return getDepthSettings();
    }

    Vector3D getMinBounds() {
        return getChart3D().getRearBounds();
    }

    Vector3D getMaxBounds() {
        return getChart3D().getBoundsBox();
    }

    void updateLabels() {
        int viewCount = getViewCount();
        for (int i = 0; i < viewCount; i++) {
            SeriesEntry data = getEntry(i);
            LabelSource labels = data.getLabels();
            LabelValues values = labels.getValues();
            ChartSeriesFormat2 format = labels.getFormat();
            CellValueBase cell = values.getCell(data.getLabelIndex());
            boolean visible = data.isLabelVisible();
            // A label counts as linked only when its cell has a formula or value and the group is
            // compound.
            boolean linked = (cell.isFormula() || cell.hasValue()) && isCompound();
            LabelInfo3D info = getItemHandle(i);
            info.setLabel(cell, visible, linked, cell.getRow());
            info.setFormat(format);
        }
    }

    void resizeItems() {
        int itemCount = getItemCount();
        int shapeCount = getShapeCount();
        // Example: 2 shapes and 5 items creates shapes in slots 2 to 4; 5 shapes and 2 items just
        // truncates to 2.
        if(shapeCount != itemCount) {
            items.setSize(itemCount);
            for(int k = shapeCount; k < itemCount; k++) {
                items.set(k, createShape());
            }
        }
    }

    /**
     * True whenever the view matrix is not at a right angle, which switches face choice to
     * rotation-based rules.
     */
    boolean isRelative() {
        return !getChart3D().getViewMatrix().isRightAngle();
    }
}
