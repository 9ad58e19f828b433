/*
 * Base class wrapping an ArrayList with size, indexed access, iteration and array copying.
 * selectIterator wraps the plain iterator so that only elements a ListFilter accepts come through.
 */
package com.obvivio.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GenericList
{
  protected final List m_list;

  public GenericList()
  {
    // -1 leads to the no-argument ArrayList; only positive values set an initial capacity.
    this(-1);
  }

  public GenericList(int paramInt)
  {
    this.m_list = (paramInt > 0 ? new ArrayList(paramInt) : new ArrayList());
  }

  public int size()
  {
    return this.m_list.size();
  }

  public Object getObject(int paramInt)
  {
    return this.m_list.get(paramInt);
  }

  public Iterator iterator()
  {
    return this.m_list.iterator();
  }

  public Iterator selectIterator(final ListFilter paramListFilter)
  {
    return new SelectingIterator(iterator())
    {
      protected boolean isSelected(Object paramAnonymousObject)
      {
        return paramListFilter.accepts(paramAnonymousObject);
      }
    };
  }

  public Object[] toArray(Object[] paramArrayOfObject)
  {
    return this.m_list.toArray(paramArrayOfObject);
  }
}
