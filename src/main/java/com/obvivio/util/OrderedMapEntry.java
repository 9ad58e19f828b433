/*
 * Mutable key/value pair used by OrderedMap, with equality and hashing following the Map.Entry
 * rules so it compares equal to other maps' entries.
 */
package com.obvivio.util;

import java.util.Map;

public class OrderedMapEntry
  implements Map.Entry
{
  Object key;
  Object value;

  public OrderedMapEntry(Object paramObject1, Object paramObject2)
  {
    this.key = paramObject1;
    this.value = paramObject2;
  }

  /**
   * Copies the key and value references, so later setValue calls on either entry do not affect the
   * other.
   */
  public OrderedMapEntry(Map.Entry paramEntry)
  {
    this.key = paramEntry.getKey();
    this.value = paramEntry.getValue();
  }

  public Object getKey()
  {
    return this.key;
  }

  public Object getValue()
  {
    return this.value;
  }

  public Object setValue(Object paramObject)
  {
    Object localObject = this.value;
    this.value = paramObject;
    return localObject;
  }

  public boolean equals(Object paramObject)
  {
    if (!(paramObject instanceof Map.Entry))
    {
      return false;
    }
    Map.Entry localEntry = (Map.Entry)paramObject;
    return (objectsEqual(this.key, localEntry.getKey())) && (objectsEqual(this.value, localEntry.getValue()));
  }

  public int hashCode()
  {
    // A null key or value counts as 0, so key 3 with a null value hashes to 3.
    return (this.key == null ? 0 : this.key.hashCode()) ^ (this.value == null ? 0 : this.value.hashCode());
  }

  public String toString()
  {
    return new StringBuffer().append(this.key).append("=").append(this.value).toString();
  }

  private static boolean objectsEqual(Object paramObject1, Object paramObject2)
  {
    return paramObject1 == null ? paramObject2 == null : paramObject1.equals(paramObject2);
  }
}
