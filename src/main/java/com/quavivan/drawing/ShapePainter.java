/*
 * Paints drawing shapes with special cases for some autoshape types and falls back to
 * ShapePainter2 for the rest. Type 2 skips format application, gets a shadow sized by a
 * ShadowOffset and shows grips only at the top-left and bottom-right corners. paintOverlay
 * computes the text rectangle into shape.selectionBounds from the bounds, an inflation from
 * property 459 and either a font-based inset or four margins, and paintExtras lays out and draws
 * the text body into that rectangle. drawBox adds an ellipse and a diagonal line to the base box
 * types.
 */
package com.quavivan.drawing;

import com.f1j.math.PolarMath;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;

public class ShapePainter extends ShapePainter2 implements Drawable {

    private ShadowOffset cachedPainter;

    public ShapePainter(PaintContext sheet) {
        super(sheet);
    }

    void applyFormats(Canvas canvas, ShapeBase shape) {
        // Type 2 leaves the canvas format unchanged.
        switch (shape.getShape().autoShape) {
            case 2:
                break;
            default: {
                super.applyFormats(canvas, shape);
                break;
            }
        }
    }
    
    void applyShadow(Canvas canvas, ShapeBase shape) {
        switch (shape.getShape().autoShape) {
            case 2: {
                shadowFormat.loadForSheet(this.sheet, shape.getShape());
                // The shadow is filled directly over the shape bounds unless the format both has
                // style none and has arrowheads; only then does the ShadowOffset path run.
                if (!shadowFormat.isStyleNone() || !shadowFormat.hasArrowheads()) {
                    canvas.setFormat(shadowFormat);
                    canvas.fillShape(shape.getShapeAdapter2(), shape.getBounds());
                    break;
                } else {
                    // The adapter bounds start at the origin (0, 0) plus the deltas, e.g. deltas
                    // (4, 4) and (0, 0) on a 100 by 50 shape give (4, 4, 100, 50), and are reset
                    // to (0, 0, width, height) in finally.
                    Rect bounds = shape.getBounds();
                    int left = 0;
                    int top = 0;
                    int width = bounds.getWidth();
                    int height = bounds.getHeight();
                    // One ShadowOffset is created lazily per painter and reused.
                    ShadowOffset painter = getPainter();
                    painter.compute(canvas, shadowFormat, bounds.left,
                            bounds.top, bounds.right, bounds.bottom);
                    Offset off1 = painter.getTopLeftDelta();
                    Offset off2 = painter.getSizeDelta();

                    ShapeAdapter shadowAdapter = shape.getShapeAdapter2();
                    shadowAdapter.setBounds(
                            left + off1.horizontal, 
                            top + off1.vertical, 
                            width + off2.horizontal, 
                            height + off2.vertical);
                    try {
                        canvas.setFormat(shadowFormat);
                        canvas.fillShape(shadowAdapter, bounds);
                    } finally {
                        shadowAdapter.setBounds(left, top, width, height);
                    }
                    break;
                }
            }
            default: {
                super.applyShadow(canvas, shape);
                break;
            }
        }
    }

    void paintExtras(Canvas canvas, ShapeBase shape) {
        // Paint the text of the shape.
         if (shape.getShape().hasText2()) {
             shape.getShape().textBody.layout(
                     shape.getShape());
             shape.getContext().getModel().drawShape(canvas,
                     shape.getShape().textBody, shape.selectionBounds);
         }
    }

    void drawBox(Canvas canvas, short type, int x, int y, int w, int h) {
        switch (type) {
            case 1: {
                canvas.drawEllipse(x, y, w, h);
                break;
            }
            case 2: {
                // Type 2 draws a line from the top-left to the bottom-right corner of the box.
                canvas.drawLine(x, y, x + w, y + h);
                break;
            }
            default: {
                super.drawBox(canvas, type, x, y, w, h);
                break;
            } 
        }
    }

    void paintCornerPoints(Canvas canvas, ShapeBase shape, Rect selectionBounds) {
        switch (shape.getShape().autoShape) {
            case 2: {
                drawHandleAt(canvas, selectionBounds.left,
                        selectionBounds.top);
                drawHandleAt(canvas, selectionBounds.right,
                        selectionBounds.bottom);
                break;
            }
            default: {
                super.paintCornerPoints(canvas, shape, selectionBounds);
                break;
            } 
        }
    }

    void paintOverlay(Canvas canvas, ShapeBase shape) {
        DrawObject shape1 = shape.getShape();
        Rect selectionBounds = shape.selectionBounds;

        switch (shape1.autoShape) {
            case 0:
            case 3: {
                selectionBounds.copyFrom(shape.getBounds());
                break;
            }
            case 1: {
                // Inscribe the text area in the ellipse.
                Rect bounds = shape.getBounds();
                int radiusX = bounds.getWidth() / 2;
                int radiusY = bounds.getHeight() / 2;
                int centerX = bounds.left + radiusX;
                int centerY = bounds.top + radiusY;
                // Each offset from the center comes from PolarMath at 45 degrees, rounded by
                // adding 0.5 and truncating.
                int dx = (int) (PolarMath.polarX(radiusX, 45.0) + 0.5);
                int dy = (int) (PolarMath.polarY(radiusY, 45.0) + 0.5);
                selectionBounds.left = centerX - dx;
                selectionBounds.right = centerX + dx;
                selectionBounds.top = centerY - dy;
                selectionBounds.bottom = centerY + dy;
                break;
            }
            // Other types keep whatever selectionBounds held before, and the inflation below still
            // applies.
            default:
                break;
        }
        
        int width1;
        int margin;
        // The property is divided by 635 and by 2 with integer division before scaling, and the
        // result is at least 1; e.g. 12700 gives 10, and at dpi 96 and zoom 1 scaleToPoints yields
        // 10 * 96 / 144000, about 0.0067, so the inflation is 1.
        width1 = Math.max(1, (int)scaleToPoints(canvas, shape1.getInt((short)459) / 635 / 2));
        selectionBounds.inflate(width1, width1);
        
        TextBody aTextBody = shape1.textBody;
        // With property 188 the inset comes from the first font's line height; orientations 2 and
        // 3 shrink top and bottom by 2 pixels instead.
        if (shape1.hasProperty((short)188)) {
            canvas.applyAttributes(aTextBody.getFont(0));
            int inset1 = canvas.getLineHeight() / 6;
            switch (aTextBody.getOrientation()) {
                case 2: {
                    selectionBounds.top+=2;
                    selectionBounds.bottom-=2;
                    break;
                }
                case 3: {
                    selectionBounds.top+=2;
                    selectionBounds.bottom-=2;
                    break;
                }
                default: {
                    // E.g. line height 18 gives inset 3: left moves in by 3 and right by 2, since
                    // the right side takes inset - 1.
                    selectionBounds.left += inset1;
                    selectionBounds.right -= inset1 - 1;
                }
            }
        } else {
            // Otherwise four properties give the left, top, right and bottom margins, each
            // integer-divided by 635 before the canvas converts it to pixels on its axis, so
            // values under 635 add nothing.
            margin = shape1.getInt((short)129);
            margin /= 635;
            selectionBounds.left += canvas.toPixelsX(margin);
    
            margin = shape1.getInt((short)130);
            margin /= 635;
            selectionBounds.top += canvas.toPixelsY(margin);
    
            margin = shape1.getInt((short)131);
            margin /= 635;
            selectionBounds.right -= canvas.toPixelsX(margin);
    
            margin = shape1.getInt((short)132);
            margin /= 635;
            selectionBounds.bottom -= canvas.toPixelsY(margin);
        }
    }

    private ShadowOffset getPainter() {
        if (cachedPainter == null)
            cachedPainter = new ShadowOffset();
        return cachedPainter;
    }
    
    private double scaleToPoints(Painter g, int i) {
        // Scales by dpi and zoom over 144000, e.g. 1440 at dpi 100 and zoom 1 gives 1.0.
        return (double) i * g.getDpiX() * g.getZoom() /
                   144000.0;
    }
    
}
