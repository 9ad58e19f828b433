/*
 * Extends the drawing anchor with a box given by left, top, right and bottom coordinates and one
 * of three placement styles. Each style constant is a separate instance of its own anonymous
 * PlacementStyle subclass; setPosition can reject a box by throwing InvalidArgumentException.
 */
package com.f1j.spreadsheet;

public interface ShapeAnchor extends com.quavivan.drawing.ShapeAnchor {
   static final PlacementStyle eFreeFloating = new PlacementStyle() {};
   static final PlacementStyle eMove = new PlacementStyle() {};
   static final PlacementStyle eMoveAndSize = new PlacementStyle() {};

   double getLeft();

   PlacementStyle getPlacementStyle();

   double getRight();

   double getTop();

   double getBottom();

   void setPlacementStyle(PlacementStyle placementStyle);

   void setPosition(double left, double top, double right, double bottom) throws com.quavivan.util.InvalidArgumentException;
}
