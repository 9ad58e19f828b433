/*
 * Single-method function mapping one object to another, as MappedIterator uses.
 */
package com.obvivio.util;

public abstract interface ValueMapper
{
  public abstract Object apply(Object paramObject);
}
