/*
 * Callbacks for a draw object being added or removed; either one may throw AccessDeniedException.
 */
package com.quavivan.drawing;

import com.quavivan.util.AccessDeniedException;

public abstract interface ShapeObserver
{
  public abstract void shapeAdded(DrawObject shape)
    throws AccessDeniedException;

  public abstract void shapeRemoved(DrawObject shape)
    throws AccessDeniedException;
}
