/*
 * Supplies page bounds, page size and a page count computed for a Painter.
 */
package com.f1j.mvc;

import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;

public interface PageSource {

    Rect getPageBounds();
    Rect getPageSize();
    int getPageCount(Painter g);

}
