/*
 * Drawing model contract extended with a shape selectability check, per-shape edit hooks, and
 * clipboard cut, copy and paste, each with its own can-check.
 */
package com.quavivan.drawing;

import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;

public interface ShapeDrawingModel extends DrawingModel {
  boolean canSelectShape(Shape shape);

  void deleteShape(Shape shape) throws AccessDeniedException, F1Exception;

  void insertShape(Shape shape) throws AccessDeniedException, F1Exception;

  boolean canEditCut();

  boolean canEditCopy();

  boolean canEditPaste();

  void editCut() throws AccessDeniedException, F1Exception;

  void editCopy() throws F1Exception;

  void editPaste() throws AccessDeniedException, F1Exception;
}
