package com.quavivan.util;

/**
 * The element kind of the arrays whose members change over time, such as the members of a Group.
 */
public interface Mutable extends Element2 {
}
