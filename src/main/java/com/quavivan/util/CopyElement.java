package com.quavivan.util;

/**
 * An element that makes copies of itself.
 */
public interface CopyElement extends Element2 {
}
