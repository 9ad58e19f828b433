package com.quavivan.drawing;

import com.f1j.mvc.ViewObserver;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.paint.Transform;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.Array;
import com.quavivan.util.Element2;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

/**
Shared painting and interaction logic for a container shape.
*/
abstract class ShapePainter2 extends Obj implements ViewObserver {

   /**
   The drawing context for this container.
   */
   PaintContext sheet;

   /**
   Scratch rectangle for shape bounds.
   */
   private Rect bounds = new Rect();
   /**
   Cached fill format for painting.
   */
   private FillFormat2 fillFormat = new FillFormat2();
   /**
   Cached shadow format for painting.
   */
   ShadowFormat shadowFormat = new ShadowFormat();
   /**
   Handle offsets for drawing thumb marks, [0][i] is for x, [1][i] is for y.
   */
   int[][] handleOffsets = {
      { -1, 1, 3, 3, 1, -1, -3, -3, -1 },
      { -3, -3, -1, 1, 3, 3, 1, -1, -3 }
   };
   /**
   Pool of transforms.
   */
   Array transformPool = new Array(Transform.class) {

      // Number of pooled transforms currently in use; entries above it stay allocated for reuse,
      // which is why push only creates a new Transform when the slot at size is still null.
      private int size = 0;

      /**
      Pop last transform, null if the pool is empty.
      */
      public Element2 pop() {
         // An unmatched pop returns null, and popTransform then leaves the canvas transform
         // unchanged.
         if (size == 0) {
            return null;
         } else {
            return elements[--size];
         }
      }

      /**
      Push a copy of the given transform, reusing pooled instances.
      */
      public void push(Element2 obj) {
         Transform transform = (Transform) obj;
         // A new transform is created only for a slot that has never been filled; after that the
         // slot's instance is overwritten through setTransform, so pushing allocates nothing in
         // steady state.
         if (count <= size || elements[size] == null) {
            if (size + 1 > count) {
               ensureSize(size + 1, false);
            }
            elements[size] = sheet.getToolkit().createTransform();
         }
         ((Transform) elements[size++]).setFrom(transform);
      }
   };
   /**
   Current transform, null if no current transform.
   */
   Transform transform = null;

   /**
   Create new shape painter.
   */
   ShapePainter2(PaintContext sheet) {
      super();
      this.sheet = sheet;
   }

   /**
   Paint an object.
   Read-only canvases skip shapes without property 959.
   */
   void paintObject(Canvas canvas, ShapeBase shape) {
      // On a read-only canvas, a shape whose boolean property 959 is false is skipped entirely: no
      // fill, content, shadow or extras are painted.
      boolean doExtras = true;
      if (canvas.isReadOnly()) {
         if (!shape.getShape().getBoolean((short) 959)) {
            doExtras = false;
         }
      }
      if (doExtras) {
         // The push and pop are paired in try/finally so the canvas transform is restored even
         // when a format or content step throws. Extras are painted after the pop, in the
         // untransformed space.
         pushTransform(canvas, shape.getTransform());
         try {
            applyFormats(canvas, shape);
            paintContent(canvas, shape);
            applyShadow(canvas, shape);
         } finally {
            popTransform(canvas);
         }
         paintExtras(canvas, shape);
      }
   }

   void applyFormats(Canvas canvas, ShapeBase shape) {
      fillFormat.loadForSheet(sheet, shape.getShape());
      canvas.setFillPaint(fillFormat);
      canvas.fillShape(shape.getShapeAdapter2(), shape.getBounds());
   }

   void paintContent(Canvas canvas, ShapeBase shape) {
   }
   /**
   Paints the shadow for a shape.
   */
   void applyShadow(Canvas canvas, ShapeBase shape) {
      shadowFormat.loadForSheet(sheet, shape.getShape());
      canvas.setLinePaint(shadowFormat);
      canvas.drawShape(shape.getShapeAdapter2(), shape.getBounds());
   }

   void paintExtras(Canvas canvas, ShapeBase shape) {
   }

   void paintOverlay(Canvas canvas, ShapeBase shape) {
   }

   void paintRotated(Canvas canvas, int x, int y, int width, int height, short angle,
   short thickness, boolean sign, Transform transform) {
      int size;
      boolean ownCanvas = false;
      // With no canvas given, one is borrowed from the sheet and handed back in the finally block,
      // so it is released on every path.
      if (canvas == null) {
         ownCanvas = true;
         canvas = sheet.getCanvas();
      }
      pushTransform(canvas, transform);
      // A sign of true draws a 4-unit line, otherwise a 1-unit line.
      if (sign) {
         size = 4;
      } else {
         size = 1;
      }
      try {
         canvas.setLineStyle(size, 1, 4);
         canvas.beginPaint();
         // The box is normalised so a negative width or height still gives a top-left corner and a
         // positive size. For example, x=10 and width=-4 give left=6 and width=4.
         drawBox(canvas, thickness, ObjConst.min(x, x+width),
         ObjConst.min(y, y + height), ObjConst.max(width, -width),
         ObjConst.max(height, -height));
         canvas.endPaint();
      } finally {
         popTransform(canvas);
         if (ownCanvas) {
            sheet.releaseCanvas(canvas);
         }
      }
   }

   /**
   Draws the thin outline of a selected shape in its own geometry, where the shape paints no line
   of its own: the outline inverts what is under it and would wipe that line out.
   */
   void drawOutline(Canvas canvas, ShapeBase shape) {
      shadowFormat.loadForSheet(sheet, shape.getShape());
      if (!shape.isVisible() || !shadowFormat.isEmpty())
         return;
      Rect r = shape.getBounds();
      paintRotated(canvas, r.left, r.top, r.getWidth(), r.getHeight(),
      shape.getShape().shapeType, shape.getShape().autoShape, false, shape.getTransform());
   }

   void drawBox(Canvas canvas, short parts, int left, int top, int width, int height) {
      canvas.drawRect(left, top, width, height);
   }
   /**
   Paints a shape, dispatches all special types and basic types.
   @param canvas the canvas to paint to.
   @param shape the shape to paint.
   */
   void paintByType(Canvas canvas, ShapeBase shape) {
      // Only visible shapes that are not hit-testable get handles, chosen by the view's handle
      // style. Styles 1, 2 and 4 go to overridable hooks, and 5 paints handle regions with pattern
      // 14.
      if (shape.isVisible() && !shape.isHitTestable()) {
         switch (shape.getContext().sheet.getHandleStyle()) {
            case 1:
               paintSpecialA(canvas, shape);
               break;

            case 2:
               paintSpecialB(canvas, shape);
               break;

            case 4:
               paintSpecialC(canvas, shape);
               break;

            case 5:
               paintWithTransform(canvas, shape, true);
               break;

            default:
               if (shape.getShape().hasText2()) {
                  paintWithTransform(canvas, shape, false);
               } else {
                  paintSelectionBox(canvas, shape);
               }
               break;
         }
      }
   }

   /**
   Positions the handle points of the shape around its expanded bounds.
   The rotation point is placed 18 units above the top edge.
   */
   void layoutHandles(ShapeBase shape) {
      Rect rect = shape.expandBounds(bounds);
      // Midpoints use integer division, so odd sizes round toward zero. For example, left=0 and
      // width=5 give offsetX=2.
      int offsetX = rect.left +  (((rect.getWidth() ) ) / 2);
      int offsetY = rect.top +  (((rect.getHeight() ) ) / 2);
      shape.getHandlePoints()[8].set(rect.left, rect.top);
      shape.getHandlePoints()[1].set(offsetX, rect.top);
      shape.getHandlePoints()[2].set(rect.right, rect.top);
      shape.getHandlePoints()[7].set(rect.left, offsetY);
      shape.getHandlePoints()[3].set(rect.right, offsetY);
      shape.getHandlePoints()[6].set(rect.left, rect.bottom);
      shape.getHandlePoints()[5].set(offsetX, rect.bottom);
      shape.getHandlePoints()[4].set(rect.right, rect.bottom);
      // This extra point sits 18 units above the top-centre handle.
      shape.getTmpPoint().set(offsetX, (rect.top - 18));
   }

   /**
    * The array parameter is ignored; this always shifts the shared handleOffsets table in place.
    * Callers must undo the shift with the negated offsets.
    */
   final void offsetHandles(int[][] array, int x, int y) {
      int[] offsets = handleOffsets[0];
      for (int i = 0; i < offsets.length; i++) {
         offsets[i] += x;
      }
      offsets = handleOffsets[1];
      for (int i = 0; i < offsets.length; i++) {
         offsets[i] += y;
      }
   }

   /**
   Draw a polygon offset by the given values.
   */
   final void drawOffsetPolygon(Painter canvas, int[][] points, int xoff, int yoff) {
      // The shared offset table is shifted to the target point, drawn, then shifted back. Skipping
      // the second call would leave every later handle displaced, and the table is not protected
      // against concurrent use.
      offsetHandles(points, xoff, yoff);
      canvas.fillPolygon(points[0], points[1], points[0].length);
      canvas.paintPolygon(points[0], points[1], points[0].length);
      offsetHandles(points, -xoff, -yoff);
   }


   /**
    * draw a resize handle at the given point of the bounds
    * @param x, y: handle location
    */
   final void drawHandleAt(Canvas canvas, int x, int y) {
      drawOffsetPolygon(canvas, handleOffsets, x, y);
   }

   /**
   Paints handles at each corner of the bounds rectangle of this shape.
   */
   void paintSelectionBox(Canvas canvas, ShapeBase shape) {
      // Native shapes are painted in the container's current transform; all other shapes get their
      // own transform pushed and popped around the handles.
      boolean containerTransform = shape.isNative();
      if (!containerTransform) {
         pushTransform(canvas, shape.getTransform());
      }
      try {
         canvas.setLineStyle(1, 1, 4);
         canvas.setFillStyle(1, 5, 4);
         paintCornerPoints(canvas, shape, shape.getBounds());
      } finally {
         if (!containerTransform) {
            popTransform(canvas);
         }
      }
   }
   /**
   Handle painting of corner points; side handles are added for large bounds.
   */
   void paintCornerPoints(Canvas canvas, ShapeBase shape, Rect bounds) {
      int left = bounds.left;
      int right = bounds.right;
      int top = bounds.top;
      int bottom = bounds.bottom;
      drawHandleAt(canvas, left, top);
      drawHandleAt(canvas, right, top);
      drawHandleAt(canvas, left, bottom);
      drawHandleAt(canvas, right, bottom);
      // Side handles are added only past 22 units, so small shapes show just their four corners.
      // For example, a height of 23 adds the left and right midpoints.
      if (isTall(bounds)) {
         int sideOffset = top +  (((bounds.getHeight() ) ) / 2);
         drawHandleAt(canvas, left, sideOffset);
         drawHandleAt(canvas, right, sideOffset);
      }
      if (isWide(bounds)) {
         int sideOffset = left +  (((bounds.getWidth() ) ) / 2);
         drawHandleAt(canvas, sideOffset, top);
         drawHandleAt(canvas, sideOffset, bottom);
      }
   }
   /**
   Paints handles for handle style 1.
   Subtypes may override this method.
   */
   void paintSpecialA(Canvas canvas, ShapeBase shape) {
      paintSelectionBox(canvas, shape);
   }

   /**
   Paints handles for handle style 2.
   Subtypes may override this method.
   */
   void paintSpecialB(Canvas canvas, ShapeBase shape) {
      paintSelectionBox(canvas, shape);
   }

   /**
   Paints handles for handle style 4.
   Subtypes may override this method.
   */
   void paintSpecialC(Canvas canvas, ShapeBase shape) {
      paintSelectionBox(canvas, shape);
   }

   /**
   Paint shape switching transform if appropriate.
   @param horizontal selects color 14 instead of 4 for the handle regions.
   */
   void paintWithTransform(Canvas canvas, ShapeBase shape, boolean horizontal) {
      HitRect[] regions;
      boolean containerTransform = shape.isNative();
      if (!containerTransform) {
         pushTransform(canvas, shape.getTransform());
      }
      try {
         shape.getShape().container.registry.register(shape.getShape());
         regions = shape.handles;
         if (regions != null) {
            int pattern = horizontal ? 14 : 4;
            canvas.resetPaint();
            canvas.setFillStyle(pattern, 1, 0);
            for (int i = 0; i < regions.length; i++) {
               HitRect rect = regions[i];
               // Each region is drawn at the origin of a temporary translation, which is reversed
               // straight after so later drawing is unaffected.
               canvas.translate(rect.x, rect.y);
               canvas.fillRect(0, 0, rect.width, rect.height);
               canvas.translate(-rect.x, -rect.y);
            }
         }
         canvas.setLineStyle(1, 1, 4);
         canvas.setFillStyle(1, 5, 4);
         paintCornerPoints(canvas, shape, shape.expandBounds(bounds));
      } catch (AccessDeniedException ex) {
         return;
      } finally {
         if (!containerTransform) {
            popTransform(canvas);
         }
      }
   }
   /**
   Returns true if the given bounds has a height of more than 22.
   */
   final boolean isTall(Rect rect) {
      return rect.getHeight() > 22;
   }

   /**
   Returns true if the given bounds has a width of more than 22.
   */
   final boolean isWide(Rect rect) {
      return rect.getWidth() > 22;
   }

   /**
   Saves the canvas transform and applies the given one on top of it.
   */
   protected void pushTransform(Canvas canvas, Transform transform) {
      // The working transform is created lazily and reused for every push. It holds only the
      // latest composed transform, and the saved copies live in transformPool.
      if (this.transform == null) {
         this.transform = sheet.getToolkit().createTransform();
      }
      // A null transform pushes nothing onto the pool. A later popTransform would then restore an
      // older entry pushed by an outer caller, so pushes and pops stay matched only when the
      // transform is not null.
      if (transform != null) {
         Transform modelTransform = canvas.getTransform();
         transformPool.push(modelTransform);
         this.transform.setFrom(modelTransform);
         this.transform.multiply(transform);
         canvas.setTransform(this.transform);
      }
   }

   /**
   Restores the transform saved by the matching pushTransform.
   */
   protected void popTransform(Canvas canvas) {
      Transform viewTransform = (Transform) transformPool.pop();
      if (viewTransform != null) {
         canvas.setTransform(viewTransform);
      }
   }
}
