package com.f1j.imagex;

/**
 * Marker interface for the BMP (Bitmap) format.
 */

public interface BmpSpec extends ImageFormats {
}
