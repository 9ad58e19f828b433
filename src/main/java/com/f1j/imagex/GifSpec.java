package com.f1j.imagex;

/**
 * Marker interface for the GIF format.
 */
public interface GifSpec extends ImageFormats {
}
