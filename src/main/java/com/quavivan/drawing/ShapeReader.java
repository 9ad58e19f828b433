/*
 * Contract for reading drawing records back from byte ranges: sizing, reading objects, shapes and
 * shape data, and attaching drawings to cells.
 */
package com.quavivan.drawing;

public interface ShapeReader {
  int sizeOf(Object owner) throws Exception;

  void attachToCell(DrawingHost container, SheetDrawing drawing);

  Edit readObject(Object owner, byte[] data, int offset, int length) throws Exception;

  DrawObject readShape(Object owner, DrawObject shape, byte[] data, int offset, int length) throws Exception;

  void readShapeData(Object owner, DrawObject shape, byte[] data, int offset, int length) throws Exception;
}
