package com.quavivan.util;

/**
 * An element that an Array holds.
 */
public interface Element2 extends Copyable {
}
