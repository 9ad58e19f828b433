package com.f1j.imagex;

/**
 * Marker interface for the JPEG format.
 */

public interface JpegSpec {
}
