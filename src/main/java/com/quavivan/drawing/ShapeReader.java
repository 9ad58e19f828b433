package com.quavivan.drawing;

/**
 * Reads sheet-specific payloads from raw bytes, given as an offset and length into data, and
 * attaches drawings to containers.
 */
public interface ShapeReader {
  int sizeOf(Object owner) throws Exception;

  void attachToCell(DrawingContainer container, SheetDrawing drawing);

  Edit readObject(Object owner, byte[] data, int offset, int length) throws Exception;

  ShapeProperties readShape(Object owner, ShapeProperties shape, byte[] data, int offset, int length) throws Exception;

  void readShapeData(Object owner, ShapeProperties shape, byte[] data, int offset, int length) throws Exception;
}
