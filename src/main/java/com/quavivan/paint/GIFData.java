package com.quavivan.paint;

/**
 * An image kept in a class as GIF data (a resource loaded by class name).
 */
public interface GIFData
{

    /** the GIF bytes, one char per byte */
    String getGifData();
}
