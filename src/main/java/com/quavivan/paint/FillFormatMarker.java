package com.quavivan.paint;

/**
 * Marker interface implemented by fill formats.
 */
public interface FillFormatMarker
{
}
