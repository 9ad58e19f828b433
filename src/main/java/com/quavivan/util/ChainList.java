package com.quavivan.util;

import java.util.NoSuchElementException;

/**
 * Minimal doubly linked list without iterators.
 */

public class ChainList
{
   /**
    * Sentinel node in a circular chain: next is the first element and prev is the last. An empty
    * list links the sentinel to itself, so no link is ever null.
    */
   private Node2 m_head = new Node2(null, null, null);
   private int   m_size = 0;

   /**
    * Constructs an empty list.
    */
   public ChainList()
   {
      m_head.next = m_head.prev = m_head;
   }

   /**
    * Removes and returns the element at the end of the list.
    *
    * @throws NoSuchElementException if the list is empty.
    */
   public Object removeFirst()
   {
    final Object result = m_head.prev.value;
    // On an empty list m_head.prev is the sentinel, and unlink() throws NoSuchElementException.
    unlink(m_head.prev);
    return result;
   }

   /**
    * Returns <tt>true</tt> if this list contains the specified element.
    * More formally, returns <tt>true</tt> if and only if this list contains
    * at least one element <tt>e</tt> such that
    * <tt>(o==null ? e==null : o.equals(e))</tt>.

    * @param o element whose presence in this List is to be tested.
    * @return <tt>true</tt> if this list contains the specified element.
    */
   public boolean contains(Object o)
   {
       return indexOf(o) != -1;
   }

   /**
    * Returns the number of elements in this list.
    */
   public int size()
   {
      return m_size;
   }

   /**
    * Removes all of the elements from this list.  The list will
    * be empty after this call returns.
    */
   public void clear()
   {
      m_head.next = m_head.prev = m_head;
      m_size = 0;
   }

   /**
    * Returns the element at the specified position in this list.
    *
    * @param index index of element to return.
    * @return the element at the specified position in this list.
    *
    * @throws    IndexOutOfBoundsException if the index is out of range (index
    *		  < 0 || index >= size()).
    */
   public Object get(int index)
   {
      return (getNode(index)).value;
   }

   /**
    * Inserts the specified element at the specified position in this
    * list. Shifts the element currently at that position (if any) and
    * any subsequent elements to the right (adds one to their indices).
    *
    * @param index index at which the specified element is to be inserted.
    * @param element element to be inserted.
    *
    * @throws    IndexOutOfBoundsException if the index is out of range (index
    *		  < 0 || index > size()).
    */
   public void insert(int index, Object element)
   {
      // Index size() means append, which inserts before the sentinel; getNode() would reject that
      // index.
      insertBefore(element,(index==m_size ? m_head : getNode(index)));
   }

   /**
    * Removes the element at the specified position in this list.  Returns the
    * element that was removed from the list.
    *
    * @param index the index of the element to removed.
    *
    * @throws    IndexOutOfBoundsException if the index out of range
    *		  (index < 0 || index >= size()).
    */
   public Object remove(int index)
   {
      Node2 e = getNode(index);
      unlink(e);
      // unlink() leaves the removed node's own links and value intact, so the value can still be
      // read here.
      return e.value;
   }

    public boolean isEmpty()
    {
        return m_size == 0;
    }
   /**
    * Returns the index in this list of the first occurrence of the
    * specified element, or -1 if the List does not contain this
    * element.  More formally, returns the lowest index i such that
    * <tt>(o==null ? get(i)==null : o.equals(get(i)))</tt>,
    * or -1 if there is no such index.
    */
   public int indexOf(Object o)
   {
      // Null is matched by identity, other values with equals() on the argument.
      int index = 0;
      if (o==null)
      {
         for (Node2 e = m_head.next; e != m_head; e = e.next)
         {
            if (e.value==null)
               return index;
            index++;
         }
      }
      else
      {
         for (Node2 e = m_head.next; e != m_head; e = e.next)
         {
            if (o.equals(e.value))
               return index;
            index++;
         }
      }
      return -1;
   }

   /**
    * Returns a new array containing all of the elements in this list
    * in order.
    */
   public Object[] toArray()
   {
      Object[] Result = new Object[m_size];
      int i = 0;
      for (Node2 e = m_head.next; e != m_head; e = e.next)
         Result[i++] = e.value;
      return Result;
   }

   /**
    * Returns an array containing all of the elements in this list.  If the
    * list fits in the specified array, it is returned therein.  Otherwise,
    * a new array is allocated  with the runtime type of the specified
    * array and the size of this list.
    *
    * <p>If the list fits in the specified array with room to spare
    * (i.e., the array has more elements than the list), the element in
    * the array immediately following the end of the collection is set to
    * null.  This is useful in determining the length of the list <i>only</i>
    * if the caller knows that the list does not contain any null elements.
    *
    * @param a the array into which the elements of the list are to
    *		  be stored, if it is big enough; otherwise, a new array of the
    * 		  same runtime type is allocated for this purpose.
    * @return an array containing the elements of the list.
    * @throws	ArrayStoreException if the runtime type of a is not a
    *	      supertype of the runtime type of every element in this
    *	      collection.
    * @throws NullPointerException if the specified array is null.
    */
   public Object[] toArray(Object[] a)
   {
   	if (a.length < m_size)
      {
   		// The replacement array keeps the runtime component type of a, so the stores below can
   		// raise ArrayStoreException.
   		a = (Object[]) java.lang.reflect.Array.newInstance(
           a.getClass().getComponentType(), m_size);
      }
      int i = 0;
   	for (Node2 e = m_head.next; e != m_head; e = e.next)
         a[i++] = e.value;

      // The slot after the last element is set to null only when the array has spare room.
      if (a.length > m_size)
         a[m_size] = null;
   	return a;
   }

   /**
    * Return the indexed entry.
    * Note that calculating the location of an entry requires time proportional to
    * the distance of the entry from the nearer end of the list.
    */
   private Node2 getNode(int index)
   {
      if (index < 0 || index >= m_size)
         throw new IndexOutOfBoundsException("Index: "+index+", Size: "+m_size);
      Node2 e = m_head;
   	// Walks from the nearer end. For size 10 and index 7 this takes 3 steps back from the
   	// sentinel; for index 2 it takes 3 steps forward.
   	if (index < (m_size >> 1))
      {
   		for (int i = 0; i <= index; i++)
            e = e.next;
   	}
      else
      {
   		for (int i = m_size; i > index; i--)
            e = e.prev;
   	}
      return e;
   }

   /**
    * Insert an entry before the given entry.
    */
   private Node2 insertBefore(Object o, Node2 e)
   {
      // Linking the new node's neighbours must follow its construction, because the node's own
      // prev and next locate them.
      Node2 Result = new Node2(o, e, e.prev);
      Result.prev.next = Result;
      Result.next.prev = Result;
      m_size++;
      return Result;
   }

   /**
    * Remove the specified chain entry.
    */
   private void unlink(Node2 e)
   {
   	// Guards against removing the sentinel, which happens only when the list is empty.
   	if (e == m_head)
         throw new NoSuchElementException();
      e.prev.next = e.next;
      e.next.prev = e.prev;
      m_size--;
   }
}
