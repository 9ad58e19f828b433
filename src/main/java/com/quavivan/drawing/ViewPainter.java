package com.quavivan.drawing;

import com.f1j.mvc.ShapeView;
import com.quavivan.paint.HitRect;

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

      shapeView.validate();
      shapeView.getBounds(this.hitRect);

      canvas.pushClip(this.hitRect.x, this.hitRect.y, this.hitRect.width, this.hitRect.height);
      shapeView.paint(canvas, this.hitRect.x, this.hitRect.y, this.hitRect.width, this.hitRect.height);
      canvas.restore();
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
