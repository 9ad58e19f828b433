package com.obvivio.util;

import java.util.Iterator;

/**
 * Base of the read-only iterators: remove is not supported.
 */
public abstract class BaseIterator implements Iterator
{
  public void remove()
  {
    // Subclasses need only hasNext and next.
    throw new UnsupportedOperationException();
  }
}
