/*
 * Empty type used for the items passed to paintRegion.
 */
package com.quavivan.paint;

public interface Renderable
{
}
