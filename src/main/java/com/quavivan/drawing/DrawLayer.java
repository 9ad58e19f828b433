/*
 * Top-level shape container of a drawing object: it paints single shapes through one shared
 * temporary transform and repaints a region in layered passes. Each transform-based paint method
 * sets the transform, paints and resets it to identity in a finally block, so the next call starts
 * from identity even after an exception. repaintRegion rebuilds the child list when needed, paints
 * the children in up to three passes and outlines the ones hit unless printing. Apart from
 * selected shapes, only shapes the model accepts through applyScale become children.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Offset;

public class DrawLayer extends ShapeContainer {
    
    public void attach(DrawObject shape, boolean exclusive, DrawObject2 owner, ShapeContainer parent) {
        super.attach(shape, exclusive, owner, parent);
    }
    
    void paintWithClip(Canvas canvas, ShapeBase shape, Offset selectionBounds) {
        shape.applyHandleOffset(getTmpTransform(), selectionBounds);
        try {
            shape.paintAt(canvas, selectionBounds, getTmpTransform());
        } finally {
            getTmpTransform().setToIdentity();
        }
    }
    
    void paintDashed(Canvas canvas, ShapeBase shape, short side, double[] dashPattern) {
        // The handle point index rotates the side clockwise, adds 3, wraps modulo 8 and adds 1,
        // landing in 1..8 for non-negative values; e.g. a rotated index of 6 gives (9 % 8) + 1 =
        // 2.
        shape.paintRotated(canvas, side, dashPattern,
                 shape.getHandlePoints()[((shape.rotateIndexCw(side) + 3) % 8) + 1]);
    }

    void paintScaledShape(Canvas canvas, ShapeBase shape, double rotation) {
        // The normalized angle is used for both the transform and paintWithAngle.
        rotation = shape.normalizeAngle(rotation, true);
        ShapeBase.applyCenteredTransform(getTmpTransform(),
                shape.getBounds().left, shape.getBounds().top,
                shape.getBounds().getWidth(), shape.getBounds().getHeight(),
                isFlipX(), isFlipY(), rotation);
        try {
            shape.paintWithAngle(canvas, rotation, getTmpTransform());
        } finally {
            getTmpTransform().setToIdentity();
        }
    }
    
    void repaintRegion(int x1, int y1, int w, int h) {
        // Find the objects that intersect this rect.
        updateHandles();
        Canvas paintCanvas = getContext().canvas;
        // Draw mode 1 holds for the whole repaint; the previous mode is restored in finally.
        short oldMode = paintCanvas.setDrawMode((short)1);
        try {
            boolean selected = true;
            // Pass 0 paints resizable shapes and runs only when some child is resizable
            // (anySelected); pass 1 paints shapes neither resizable nor rotatable; pass 2 paints
            // rotatable shapes and runs only when some child is rotatable (anyEdited). E.g.
            // anySelected false and anyEdited true run passes 1 and 2.
            for (int handleMode = !anySelected ? 1 : 0; handleMode < (anyEdited ? 3 : 2); handleMode++) {
                for (ShapeBase current = updateSkewTransforms(); current != null; current = current.getNextNode()) {
                    boolean hit = false;
                    if (selected) {
                        // Only the first pass tests each invalid rectangle against the region,
                        // given as corners (x1, y1, x1 + w, y1 + h), and stores the result in
                        // current.selected; later passes and the outline loop reuse that flag.
                        hit = current.selected = current.getInvalidRect().intersects(
                                x1, y1, x1 + w, y1 + h);
                    } else {
                        hit = current.selected;
                    }
                    if (hit) {
                        if (handleMode == 1 ?
                            !current.isResizable() && !current.isRotatable() :
                                handleMode == 0 ?
                                            current.isResizable() :
                                            current.isRotatable()
                             )
                        {
                            current.getRenderer().paintByType(paintCanvas, current);
                        }
                    }
                }
                selected = false;
            }
            // Outlines are drawn only when the canvas is not printing.
            if (!paintCanvas.isPrinting()) {
                for (ShapeBase current = updateSkewTransforms(); current != null; current = current.getNextNode()) {
                    if (current.selected) {
                        current.getRenderer().drawOutline(paintCanvas, current);
                    }
                }
            }
        } finally {
            paintCanvas.setDrawMode(oldMode);
        }
    }
    
    protected boolean acceptsShape(DrawObject shape) {
        return getContext().getModel().applyScale(shape.peekAttributes(), 24, 0.0);
    }
}
