/*
 * Holds one drawing object of a sheet: its index, a root DrawLayer attached to the renderer's root
 * shape, a lazily synced bounds rectangle and a reusable transform. Paint requests are forwarded
 * to the root layer, and invalidation calls mark the layer's children for a rebuild that happens
 * on the next updateHandles, onAttach or adapt. The shape model is the fixed ShapeSelection when
 * one was given, otherwise it is fetched from the sheet by index on every call.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Offset;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Transform;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

public class DrawObject2 extends Obj implements ShapeTypes, AutoShapeTypes {
    public PaintContext sheet;
    public int index;
    private Rect bounds = new Rect();

    DrawObject2(PaintContext sheet, int index) {
        transform = sheet.getToolkit().createTransform();
        this.sheet = sheet;
        this.index = index;
        root = new DrawLayer();
        // The root layer gets this object as owner and no parent, so it is the top of the shape
        // tree.
        root.attach(this.sheet.model.getRenderer().getRootShape(), false, this, null);
    }

    DrawObject2(PaintContext sheet, ShapeSelection model) {
        // Objects built with a fixed model use index 3.
        this(sheet, 3);
        this.model = model;
    }
    
    Rect tempBounds = new Rect();

    Canvas canvas;
    
    DrawLayer root;
    
    // Modified when painting.
    Transform transform;
    ShapeSelection model;
    
    boolean needsUpdate = true;
    
    void syncBounds() {
        // Bounds are copied from the model only after invalidateBounds; otherwise the last copy is
        // returned.
        if (needsUpdate) {
            getModel().setShapeBounds(bounds);
            needsUpdate = false;
        }
    }
    
    void ensureBuilt() {
        root.updateHandles();
    }
    
    public ShapeSelection getModel() {
        return model != null ? model : sheet.getShapeSelection(index);
    }
    
    public ShapeBase getFirstChild() {
        return root.updateSkewTransforms();
    }

    //------------------------ Accessors ------------------------------

    Rect getBounds() {
        syncBounds();
        // The internal rectangle itself is returned, so callers see later syncs through it.
        return bounds;
    }

    void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    void clearCanvas() {
        this.canvas = null;
    }

    void invalidateBounds() {
        needsUpdate = true;
    }

    void invalidate() {
        root.invalidateChildren();
    }
    
    void invalidateAndUpdate() {
        // Children are marked for rebuild before being marked dirty.
        invalidate();
        updateChildren();
    }

    void updateChildren() {
        root.markDirty();
    }
    
    void invalidateLayout() {
        invalidate();
    }
    
    void layoutAll() {
        root.onAttach();
    }
    
    public Object adapt(Object service) {
        return root.adapt(service);
    }
    
    void paintRegion(Canvas canvas, Offset topLeft,
                Offset bottomRight, short aFillColor,
                short aLineColor, boolean aTranspFill, boolean transposed)
    {
        // The corners may come in any order; e.g. topLeft (50, 10) and bottomRight (20, 40) give
        // left 20, top 10, width 30, height 30 with reflectX true and reflectY false.
        int r = topLeft.horizontal;
        int d = topLeft.vertical;
        int t = bottomRight.horizontal;
        int b = bottomRight.vertical;
        boolean reflectX = r > t;
        boolean reflectY = d > b;
        int left = ObjConst.min(r, t);
        int top = ObjConst.min(d, b);
        int right = ObjConst.max(r, t);
        int bottom = ObjConst.max(d, b);
        int width = right - left;
        int height = bottom - top;
        // A centered reflection is applied only when transposed and exactly one axis is reflected;
        // otherwise the transform is passed on as it is.
        boolean rotate = transposed && reflectX != reflectY;
        if (rotate) {
            ShapeBase.applyCenteredTransform(transform,
                    left, top, width, height, reflectX, reflectY, 0.0);
        }
        try {
            sheet.getRegionPainter(aFillColor, aLineColor).paintRotated(canvas, left, top, width, height,
                            aFillColor, aLineColor, aTranspFill, transform);
        } finally {
            // The shared transform is reset only when this call changed it.
            if (rotate) {
                transform.setToIdentity();
            }
        }
    }
    
    void paintShape(Canvas canvas, ShapeBase shape, Offset offset) {
        root.paintWithClip(canvas, shape, offset);
    }

    void paintPattern(Canvas canvas, ShapeBase shape, short lineColor, double[] pattern) {
        root.paintDashed(canvas, shape, lineColor, pattern);
    }
    
    void paintScaled(Canvas canvas, ShapeBase shape, double angle) {
        root.paintScaledShape(canvas, shape, angle);
    }

    //----------------------- Misc ----------------------------------

    public boolean hitTest(int x, int y) {
        // Hit testing asks the model, not the child shapes.
        return getModel().containsPoint(x, y);
    }
    
    void repaintRect(int x, int y, int w, int h) {
        root.repaintRegion(x, y, w, h);
    }
}
