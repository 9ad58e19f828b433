/*
 * Paints a picture shape's bitmap into the shape's bounds. needsClip fills the reused clipBounds
 * field, and when it returns true the bitmap goes to clipBounds under a clip to the bounds, with
 * canvas state saved and restored around it.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Rect;

public class BitmapPainter extends ShapePainter2
{
  private Rect clipBounds = new Rect();

  BitmapPainter(PaintContext context)
  {
    super(context);
  }

  void paintContent(Canvas canvas, ShapeBase shapeInfo)
  {
    PictureShape sheet = (PictureShape)shapeInfo.getShape();
    ShapeBitmap bitmap = sheet.getPicture().getBitmap(shapeInfo.getToolkit());
    Rect bounds = shapeInfo.getBounds();

    if (sheet.needsClip(bounds, this.clipBounds))
    {
      canvas.save();
      canvas.clip(bounds);
      canvas.drawBitmap(bitmap, this.clipBounds);
      canvas.restore();
    }
    else
    {
      canvas.drawBitmap(bitmap, bounds);
    }
  }
}
