package com.quavivan.drawing;

/**
 * Marks the classes that read or write the format properties of shapes (line, fill, shadow,
 * margins, crop, placement) or draw previews from them, so that they are found together.
 */
public interface FormatPropertyHandler {
}
