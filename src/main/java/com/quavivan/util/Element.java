package com.quavivan.util;

/**
 * An element of an Array, copied through newInstance and copyFrom.
 */
public abstract class Element extends Obj {
}
