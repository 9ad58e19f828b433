/*
 * Tracks keys in a LinkedHashSet alongside the table; put, remove and clear keep both in step, and
 * the key views read from the set.
 */
package com.obvivio.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that keep their keys in the order they were first put.
 */
public class OrderedProperties extends Properties
{
  private final LinkedHashSet order = new LinkedHashSet();

  public synchronized Object put(Object key, Object value)
  {
    // Adding a key that is already present leaves its place unchanged, so replacing a value keeps
    // the first-put order.
    this.order.add(key);
    return super.put(key, value);
  }

  public synchronized Object remove(Object key)
  {
    this.order.remove(key);
    return super.remove(key);
  }

  public synchronized void clear()
  {
    this.order.clear();
    super.clear();
  }

  public synchronized Enumeration keys()
  {
    // Enumerates a copy, so changes made during enumeration do not affect it.
    return Collections.enumeration(new java.util.ArrayList(this.order));
  }

  public Enumeration propertyNames()
  {
    // Returns only this table's own keys; any defaults are not included.
    return keys();
  }

  public Set keySet()
  {
    return Collections.unmodifiableSet(new LinkedHashSet(this.order));
  }

  public Set stringPropertyNames()
  {
    LinkedHashSet names = new LinkedHashSet();
    for (Object k : this.order)
      if (k instanceof String && get(k) instanceof String)
        names.add(k);
    return names;
  }
}
