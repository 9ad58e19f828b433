/*
 * Single-method predicate deciding whether a list element is accepted.
 */
package com.obvivio.util;

public abstract interface ListFilter
{
  public abstract boolean accepts(Object paramObject);
}
