package com.quavivan.drawing;

/**
 * Where a shape sits on its page, in the terms of the host: cells and offsets on a sheet, a
 * fraction of the plot on a chart. Each host supplies its own kind, and its DrawingHost turns it
 * into the Edit stored with the shape and back.
 */
public interface ShapeAnchor {
}
