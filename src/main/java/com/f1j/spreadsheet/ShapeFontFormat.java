package com.f1j.spreadsheet;

/**
 * The font of the text of a shape.
 */
public interface ShapeFontFormat extends com.quavivan.paint.FontFormat
{
}
