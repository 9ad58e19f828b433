package com.quavivan.util;

/**
 * A list that holds at most a given number of items, the most recently
 * pushed item first.
 *
 * <p>Items that no longer fit, either because pushFront() added a new item
 * to a full list or because setCapacity() reduced the capacity, are kept as
 * the <em>overflow</em>. The overflow is null when nothing has overflowed
 * and is replaced by the next call to pushFront() or setCapacity().</p>
 */
public class BoundedList extends Obj
{
    /**
     * Items are kept newest first: index 0 is the most recent push, and the last index is the next
     * item to overflow.
     */
    private ChainList m_list;
    private int       m_nCapacity;
    /**
     * Only non-null after the latest pushFront() or setCapacity() call dropped items;
     * drainOverflow() hands it out and resets it to null.
     */
    private Object[]  m_overflow;
    /**
     * Create a new bounded list with the specified capacity.
     * @param nCapacity    The maximum number of objects that will be kept.
     * @throws InvalidArgumentException if the capacity is negative.
     */
    public BoundedList(final int nCapacity) throws InvalidArgumentException
    {
        super();
        if (nCapacity < 0)
            throw new InvalidArgumentException();
        m_list = new ChainList();
        m_nCapacity = nCapacity;
        m_overflow  = null;
    }

    public int getCapacity()
    {
        return m_nCapacity;
    }

    /**
     * Changes the capacity. Items beyond the new capacity are removed from
     * the end of the list and become the overflow.
     */
    public void setCapacity(int nCapacity) throws InvalidArgumentException
    {
        if (nCapacity < 0)
            throw new InvalidArgumentException();
        m_nCapacity = nCapacity;
        // Any earlier overflow is discarded even when the new capacity drops nothing.
        m_overflow = null;
        if (m_nCapacity < m_list.size())
        {
            if (m_nCapacity != 0)
            {
                // The overflow keeps list order. For example, 5 items and capacity 2 give an array
                // of 3: index 4 goes to slot 2, index 3 to slot 1 and index 2 to slot 0.
                m_overflow = new Object[m_list.size() - m_nCapacity];
                while (m_list.size() > m_nCapacity)
                {
                    // ChainList.removeFirst() takes the tail, which here is the oldest item.
                    Object o = m_list.removeFirst();
                    // The slot index is computed after the removal has shrunk the list, so it
                    // counts down from the end of the array to 0.
                    m_overflow[m_list.size() - m_nCapacity] = o;
                }
            }
            else
            {
                // With capacity 0 the whole list, in order, becomes the overflow.
                m_overflow = m_list.toArray();
                m_list.clear();
            }
        }
    }

    /*
     * Returns true if an equal object is in the list.
     */
    public boolean contains(final Object o)
    {
        return m_list.contains(o);
    }

    /**
     * Remove all of the elements of the list.
     */
    public void clear()
    {
        m_list.clear();
    }

    /**
     * Copies the elements into the given array, or into a new array of the
     * same runtime type if it is too small.
     */
    public Object[] toArray(final Object[] array)
    {
        return m_list.toArray(array);
    }

    /**
     * Finds the value by equality; strings also match after trimming.
     */
    private final int indexOf(final Object value)
    {
        int index = m_list.indexOf(value);
        // The trimmed comparison runs only when the exact lookup fails, so an exact match always
        // wins over a trimmed one.
        if (index == -1 && value instanceof String)
        {
            final String strSearchVal = ((String)value).trim();
            int size = m_list.size();
            for (int i = 0; i < size; i++)
            {
                final Object element = m_list.get(i);
                if (!(element instanceof String))
                    continue;

                final String trimelement = ((String) element).trim();
                // When pushFront() matches this way, the stored element stays in the list and
                // moves to the front; the pushed string is not stored.
                if (strSearchVal == trimelement || strSearchVal.equals(trimelement))
                    return i;
            }
            return -1;
        }
        return index;
    }

    /**
     * Push the provided Object to the <em>front</em> of the list.
     * It cannot be null.
     * If the Object is already in the list, it is moved to the front.
     * Otherwise it is inserted at the front; if the list is at its capacity,
     * the last item in the list is unlinked and becomes the
     * <em>overflow</em>. With a capacity of 0 nothing is stored.
     */
    public void pushFront(final Object o)
        throws InvalidArgumentException
    {
        if (o == null)
            throw new InvalidArgumentException();
        // Cleared before the capacity check, so a push with capacity 0 also discards the previous
        // overflow.
        m_overflow = null; // Avoid old overflow data sticking around.

        if (m_nCapacity == 0)
            return;       // throw it away.

        // search the list
        int index = indexOf(o);
        switch (index)
        {
        // A full list drops its tail before inserting, so the size never exceeds the capacity.
        case -1: // Item not present.
            // The list is full:
            if (m_list.size() == m_nCapacity)
            {
                final Object v = m_list.removeFirst();
                m_overflow = new Object[1];
                m_overflow[0] = v;
            }
            m_list.insert(0,o);
            break;
        case 0:  // already at the front
            break;
        // Moving an existing item never changes the size, so nothing overflows.
        default: // reorder to the front of the list.
            m_list.insert(0,m_list.remove(index));
            break;
        }
    }

    public boolean hasOverflow()
    {
        return m_overflow != null;
    }
    /**
     * Returns null when nothing has overflowed; a second call without a push in between also
     * returns null.
     */
    public Object[] drainOverflow()
    {
        final Object[] result = m_overflow;
        m_overflow = null;
        return result; // caller now owns this.
    }
    public boolean isEmpty()
    {
        return m_list.isEmpty();
    }
}
