/*
 * Paints a group by walking its child list, starting at the node that updateSkewTransforms
 * returns, and handing each child to that child's own renderer; group formats and shadows draw
 * nothing.
 */
package com.quavivan.drawing;

public class GroupPainter extends ShapePainter2
{
  GroupPainter(PaintContext context)
  {
    super(context);
  }

  void applyFormats(Canvas canvas, ShapeBase shape)
  {
  }

  void paintContent(Canvas canvas, ShapeBase shape)
  {
    for (ShapeBase child = ((ShapeContainer)shape).updateSkewTransforms(); child != null; child = child.getNextNode())
    {
      child.getRenderer().paintObject(canvas, child);
    }
  }

  void applyShadow(Canvas canvas, ShapeBase shape)
  {
  }
}
