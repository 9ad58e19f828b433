/*
 * Negates the inherited selection test, so it yields the elements its parent would skip.
 */
package com.obvivio.util;

public class ExcludingIterator extends SelectingIterator
{
  protected boolean isSelected(Object paramObject)
  {
    return !super.isSelected(paramObject);
  }
}
