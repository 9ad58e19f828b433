package com.f1j.chart;

import com.quavivan.drawing.ShapeAnchor;

/**
 * Anchor of a chart shape.
 */
public interface ChartAnchor extends ShapeAnchor
{
}
