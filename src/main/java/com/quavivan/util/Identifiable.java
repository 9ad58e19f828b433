/*
 * Declares an interface with no members, used as a marker type.
 */
package com.quavivan.util;

public interface Identifiable
{
}
