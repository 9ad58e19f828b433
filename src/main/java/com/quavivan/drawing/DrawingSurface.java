/*
 * Page source that also exposes a shape selection.
 */
package com.quavivan.drawing;

import com.f1j.mvc.PageSource;

public interface DrawingSurface extends PageSource {
  ShapeSelection getDrawingSurface();
}
