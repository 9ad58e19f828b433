/*
 * Model side of a drawing object's shapes: point and rectangle hit tests, target resolution,
 * bounds and style updates, scaling, and drawing a text body into a given rectangle.
 */
package com.quavivan.drawing;

import com.quavivan.paint.LongRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;

public interface ShapeSelection {

    public boolean containsPoint(int x, int y);
    public Edit hitTestRect(Edit results, long x1, long y1, long x2,
            long y2);
    public Edit resolveTarget(Edit target);
    public void setShapeBounds(Rect bounds);
    public void setStyle(LongRect mask);

    public void applyBounds(Rect newBounds);
    public boolean applyScale(Edit center, int side, double newScaleX);
    public void setStyleFor(Edit target, LongRect mask);
    
    public void drawShape(Painter p, TextBody shapeText, Rect bounds);
    
}
