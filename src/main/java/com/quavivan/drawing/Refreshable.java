/*
 * A single no-argument refresh callback that implementers supply.
 */
package com.quavivan.drawing;

public abstract interface Refreshable
{
  public abstract void refresh();
}
