/*
 * Looks ahead: hasNext pulls from the source until an element passes isSelected and buffers it,
 * and next hands out that buffered element.
 */
package com.obvivio.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields the elements of a source iterator that isSelected accepts (by default those the filter
 * accepts), each fetched with fetchNext.
 */
public class SelectingIterator extends BaseIterator
{
  protected Iterator source;
  private ListFilter filter;
  private Object pending;
  /**
   * Kept separate from pending so that a selected null element can still be returned.
   */
  private boolean hasPending;

  /**
   * Leaves source null; a subclass must set it before hasNext, which dereferences it.
   */
  protected SelectingIterator()
  {
  }

  public SelectingIterator(Iterator source)
  {
    this.source = source;
  }

  public SelectingIterator(Iterator source, ListFilter filter)
  {
    this.source = source;
    this.filter = filter;
  }

  protected boolean isSelected(Object o)
  {
    return this.filter == null || this.filter.accepts(o);
  }

  protected Object fetchNext()
  {
    return this.source.next();
  }

  public boolean hasNext()
  {
    while (!this.hasPending && this.source.hasNext())
    {
      Object o = fetchNext();
      if (isSelected(o))
      {
        this.pending = o;
        this.hasPending = true;
      }
    }
    return this.hasPending;
  }

  public Object next()
  {
    if (!hasNext())
      throw new NoSuchElementException();
    this.hasPending = false;
    Object o = this.pending;
    // Drops the reference so the iterator does not keep holding the returned element.
    this.pending = null;
    return o;
  }
}
