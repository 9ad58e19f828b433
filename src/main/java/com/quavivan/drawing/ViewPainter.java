package com.quavivan.drawing;

import com.f1j.mvc.ShapeView;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Transform;

/**
 * Paints a native shape through its view, clipped to the view's own bounds.
 */
class ViewPainter extends ShapePainter2
{
  private HitRect hitRect = new HitRect();

  ViewPainter(PaintContext context)
  {
    super(context);
  }

  void applyFormats(Canvas canvas, ShapeBase shape)
  {
  }

  void paintContent(Canvas canvas, ShapeBase shape)
  {
    // The drawing mode is set to 0 for the view and restored in finally even if painting fails.
    short saveDC = canvas.setMode((short)0);

    try
    {
      ShapeView shapeView = shape.getShapeView();
      // A control shown as a component of the host has no view to paint.
      if (shapeView == null)
        return;

      shapeView.validate();
      shapeView.getBounds(this.hitRect);

      // The view paints on the painter under the canvas (the view's device), clipped to its bounds.
      // The view lays itself out from 0, 0: the canvas transform (the shape's) moves it in place.
      Painter device = canvas.getChild();
      device.drawSizedRect(this.hitRect.x, this.hitRect.y, this.hitRect.width, this.hitRect.height);
      Transform old = device.transformPath(canvas.getTransform());
      shapeView.paint(device, this.hitRect.x, this.hitRect.y, this.hitRect.width, this.hitRect.height);
      device.transformPath(old);
      device.endDraw();
    }
    finally
    {
      canvas.setMode(saveDC);
    }
  }

  void applyShadow(Canvas canvas, ShapeBase shape)
  {
  }
}
