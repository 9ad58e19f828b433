/*
 * fetchNext passes each source element through mapper, and isSelected accepts only non-null
 * results.
 */
package com.obvivio.util;

public class MappedIterator extends SelectingIterator
{
  ValueMapper mapper;

  public Object fetchNext()
  {
    return this.mapper.apply(super.source.next());
  }

  protected boolean isSelected(Object paramObject)
  {
    return paramObject != null;
  }
}
