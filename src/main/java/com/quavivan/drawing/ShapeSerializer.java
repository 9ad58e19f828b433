/*
 * Writes the parts of a shape record that the record writer delegates: an edit, client data and
 * text data.
 */
package com.quavivan.drawing;

import com.quavivan.nio.ByteBuffer;

public interface ShapeSerializer {
  void writeObject(ByteBuffer buffer, Object owner, Edit edit, DrawingHost container) throws Exception;

  void writeShape(ByteBuffer buffer, Object owner, DrawObject shape) throws Exception;

  void writeShapeData(ByteBuffer buffer, Object owner, DrawObject shape) throws Exception;
}
