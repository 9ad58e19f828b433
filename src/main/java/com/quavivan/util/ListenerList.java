package com.quavivan.util;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;

/**
 * An ordered list of listeners, each held at most once.
 */
public abstract class ListenerList extends ObjConst
{
  /**
   * Set of the registered listeners.
   */
  private final ArrayList listeners = new ArrayList();

  /**
   * Add the specified listener to the current list of listeners. If
   * the same listener instance is already in the list, it will be ignored.
   *
   * @param listener the listener to add to this ListenerList
   */
  public void addListener(EventListener listener)
  {
    // Duplicates are found by identity, not equals, so two equal but distinct listeners are both
    // kept.
    if (!containsListener(listener))
    {
      addInternal(listener);
    }
  }

  /**
   * Replaces the listeners of this instance with those of the
   * supplied ListenerList.
   */
  public void copyFrom(Copyable source, CopyInfo info)
  {
    // The source must be a ListenerList, or the cast throws ClassCastException; the listeners are
    // shared, not copied.
    ListenerList list = (ListenerList) source;
    this.listeners.clear();
    for(int i=0; i<list.listeners.size(); i++)
      this.listeners.add(list.listeners.get(i));
  }

  /**
   * Removes all elements from this ListenerList.
   */
  public void clear()
  {
    clearListeners();
  }

  /**
   * Remove the specified listener, if present.
   * @param listener the listener to remove
   */
  public void removeListener(EventListener listener)
  {
    int index = indexOfListener(listener);
    if (index != -1)
    {
      removeAt(index);
    }
  }

  /**
   * Tests if this list contains the specified listener.
   *
   * @param listener a listener to test.
   */
  protected boolean containsListener(EventListener listener)
  {
    return indexOfListener(listener) != -1;
  }

  /**
   * Returns the index of the specified listener, compared by identity,
   * or -1 if not found.
   */
  private int indexOfListener(EventListener listener)
  {
    // Searches from the end; when nothing matches the loop exits with i at -1, which is the
    // not-found result.
    int i = size();
    while (--i >= 0)
    {
      EventListener ref = getListener(i);
      if (listener == ref)
      {
        break;
      }
    }
    return i;
  }

  protected int size()
  {
    return this.listeners.size();
  }

  protected EventListener getListener(int index)
  {
    return (EventListener)this.listeners.get(index);
  }

  /**
   * Return an iterator over the listeners.
   * @return an Iterator over listener elements
   */
  protected Iterator iterator()
  {
    return this.listeners.iterator();
  }

  /**
   * Removes the element at the specified position from the
   * internal collection.
   *
   * @param index index of the element to remove
   */
  protected void removeAt(int index)
  {
    this.listeners.remove(index);
  }

  /**
   * Removes all elements from the internal collection.
   *
   */
  protected void clearListeners()
  {
    this.listeners.clear();
  }

  /**
   * Add the specified listener to the current list of listeners.
   */
  private void addInternal(EventListener listener)
  {
    this.listeners.add(listener);
  }

}
