/*
 * Declares an empty interface with no methods or constants; implementing it adds no behavior.
 */
package com.quavivan.util;

public interface Marker {
}
