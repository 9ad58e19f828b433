/*
 * Map that keeps entries in insertion order by storing them in a LinkedList. get, remove and the
 * other inherited operations run through entrySet, so lookups are linear scans. put changes an
 * existing key's value in place and appends only new keys.
 */
package com.obvivio.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class OrderedMap extends AbstractMap
  implements Cloneable
{
  protected LinkedList m_list = new LinkedList();

  public OrderedMap()
  {
  }

  public OrderedMap(Map paramMap)
  {
    this();

    putAll(paramMap);
  }

  public Set entrySet()
  {
    return new AbstractSet()
    {
      public int size()
      {
        return OrderedMap.this.m_list.size();
      }

      public Iterator iterator()
      {
        return OrderedMap.this.m_list.iterator();
      }
    };
  }

  public Object put(Object paramObject1, Object paramObject2)
  {
    Map.Entry localEntry = getEntry(paramObject1);
    if (localEntry != null)
    {
      // An existing key keeps its position, and the old value is returned.
      return localEntry.setValue(paramObject2);
    }

    this.m_list.add(new OrderedMapEntry(paramObject1, paramObject2));

    return null;
  }

  public Object clone()
  {
    OrderedMap localOrderedMap;
    try
    {
      localOrderedMap = (OrderedMap)super.clone(); } catch (CloneNotSupportedException localCloneNotSupportedException) {
      throw new InternalError();
    }
    Iterator localIterator = entrySet().iterator();
    // Without a new list the copy would share this map's list, so puts on one would show in the
    // other; values stay shared.
    localOrderedMap.m_list = new LinkedList();

    while (localIterator.hasNext())
    {
      localOrderedMap.m_list.add(new OrderedMapEntry((Map.Entry)localIterator.next()));
    }

    return localOrderedMap;
  }

  protected Map.Entry getEntry(Object paramObject)
  {
    Iterator localIterator = entrySet().iterator();

    while (localIterator.hasNext())
    {
      Map.Entry localEntry = (Map.Entry)localIterator.next();

      // Calls equals on the argument, so a null key throws.
      if (paramObject.equals(localEntry.getKey()))
      {
        return localEntry;
      }
    }

    return null;
  }
}
