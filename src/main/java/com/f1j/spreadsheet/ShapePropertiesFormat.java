package com.f1j.spreadsheet;

/**
 * The line and fill properties of a shape.
 */
public interface ShapePropertiesFormat extends com.quavivan.drawing.Format
{
}
