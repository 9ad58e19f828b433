/*
 * Supplies the kind of mouse event a native child view is asked to handle.
 */
package com.quavivan.drawing;

import com.f1j.mvc.ShapeHandle;

public interface MouseTarget {
    public ShapeHandle.ShapeMouse getTarget();
}
