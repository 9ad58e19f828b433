package com.quavivan.util;

/**
 * Empty marker type.
 */
public interface Marker {
}
