package com.obvivio.util;

import java.util.Iterator;

/**
 * Iterator helpers.
 */
public final class IteratorUtil
{
  private IteratorUtil()
  {
  }

  /**
   * The elements of the iterator that the filter accepts.
   */
  public static Iterator filter(Iterator it, ListFilter filter)
  {
    // Elements are fetched as the result is read; a null filter accepts everything.
    return new SelectingIterator(it, filter);
  }
}
