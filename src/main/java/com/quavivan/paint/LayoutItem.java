package com.quavivan.paint;

/**
 * Something placed by a Layout (a drawing on a sheet). It makes the anchors that tie it to the
 * layout's grid, since it knows which kind of anchor it needs.
 */
public interface LayoutItem
{

    /**
     * Layout.createAnchorAt lays out and adds the anchor returned here.
     */
    LayoutVisitor createAnchor(Layout layout);
}
