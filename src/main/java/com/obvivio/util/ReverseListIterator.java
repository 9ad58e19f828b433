/*
 * Walks list from index down to 0; hasNext turns false once index drops below zero.
 */
package com.obvivio.util;

import java.util.List;

public class ReverseListIterator extends BaseIterator
{
  List list;
  int index;

  public boolean hasNext()
  {
    return this.index >= 0;
  }

  public Object next()
  {
    return this.list.get(this.index--);
  }
}
