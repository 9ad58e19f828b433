package com.quavivan.util;

/**
 * An element of an Array, copied through newInstance and copyFrom; as an indexed element it can
 * be shared through an IndexOwner.
 */
public abstract class Element extends IndexObj {
}
