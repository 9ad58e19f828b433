package com.quavivan.drawing;

import com.quavivan.util.Obj;

/**
 * The stored placement of a shape in the terms of its host: a cell anchor on a sheet, a fraction
 * of the chart area on a chart. Hosts subclass it; the drawing layer only keeps, clones and copies
 * it and hands it back to the host (DrawingHost, ShapeSelection) to measure or change.
 */
public abstract class Edit extends Obj {
}
