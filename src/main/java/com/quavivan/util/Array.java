package com.quavivan.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A growable array of elements of one class. The slots 0 to count-1 are in use; the backing
 * array is made of the element class, so subclasses may keep a typed view of it (setElements).
 */
public class Array extends Obj {
	public int count;
	public Element2[] elements;
	private final Class elementClass;

	public Array(Class elementClass) {
		this.elementClass = elementClass;
	}

	public Array(Class elementClass, int capacity) {
		this(elementClass);
		ensureSize(capacity);
	}

	/**
	 * An array holding the elements the iterator gives.
	 */
	public Array(Class elementClass, int capacity, Iterator elements) {
		this(elementClass, capacity);
		while (elements.hasNext())
			add((Element2) elements.next());
	}

	public Class getElementClass() {
		return elementClass;
	}

	/**
	 * A backing array of the element class.
	 */
	protected Element2[] newArray(int size) {
		// A backing array of the element class lets subclasses cast it to a typed view; other
		// classes fall back to Element2[].
		if (elementClass != null && Element2.class.isAssignableFrom(elementClass))
			return (Element2[]) java.lang.reflect.Array.newInstance(elementClass, size);
		return new Element2[size];
	}

	protected void setElements(Element2[] elements) {
		this.elements = elements;
	}

	/**
	 * Called on a source element before it is copied; subclasses bring it up to date.
	 */
	protected void prepareElement(Element2 element, int index) {
	}

	public int getSize() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	/**
	 * The element at index; a slot past the count is empty.
	 */
	public Element2 get(int index) {
		if (index < 0)
			throw new ArrayIndexOutOfBoundsException(index);
		// Past the count gives null instead of throwing; only a negative index throws.
		return index < count ? elements[index] : null;
	}

	/**
	 * Sets the element at index; a slot past the count extends the count to it.
	 */
	public void set(int index, Element2 element) {
		if (index < 0)
			throw new ArrayIndexOutOfBoundsException(index);
		// The count grows to index + 1; any skipped slots stay null.
		if (index >= count)
			setSize(index + 1, false);
		elements[index] = element;
	}

	/**
	 * The elements in use, in an array of the element class.
	 */
	public Element2[] toArray() {
		Element2[] a = newArray(count);
		if (count > 0)
			System.arraycopy(elements, 0, a, 0, count);
		return a;
	}

	/**
	 * Appends the element and returns its index.
	 */
	public int add(Element2 element) {
		ensureSize(count + 1);
		elements[count] = element;
		// Returns the index before the increment, the slot just filled.
		return count++;
	}

	public void insert(Element2 element, int index) {
		insertSlot(index);
		elements[index] = element;
	}

	/**
	 * Opens an empty slot at index; the later elements move up by one.
	 */
	public void insertSlot(int index) {
		if (index < 0 || index > count)
			throw new ArrayIndexOutOfBoundsException(index);
		ensureSize(count + 1);
		// arraycopy handles the overlap; count - index elements move up one.
		System.arraycopy(elements, index, elements, index + 1, count - index);
		elements[index] = null;
		count++;
	}

	/**
	 * Index of the element itself, or -1.
	 */
	public int indexOf(Element2 element) {
		for (int i = 0; i < count; i++) {
			if (elements[i] == element)
				return i;
		}
		return -1;
	}

	/**
	 * Removes the element and returns the index it had, or -1 when it is not held.
	 */
	public int remove(Element2 element) {
		int i = indexOf(element);
		if (i >= 0)
			remove(i, 1);
		return i;
	}

	/**
	 * Removes n elements from index on.
	 */
	public void remove(int index, int n) {
		if (n <= 0)
			return;
		// Example: with count 5, remove(3, 3) throws with 6.
		if (index < 0 || index + n > count)
			throw new ArrayIndexOutOfBoundsException(index + n);
		System.arraycopy(elements, index + n, elements, index, count - index - n);
		// Vacated tail slots are cleared so removed elements are not held.
		Arrays.fill(elements, count - n, count, null);
		count -= n;
	}

	public void clear() {
		if (elements != null)
			Arrays.fill(elements, 0, count, null);
		count = 0;
	}

	/**
	 * Trims the backing array to the elements in use.
	 */
	public void shrink() {
		if (elements != null && elements.length != count) {
			Element2[] a = newArray(count);
			System.arraycopy(elements, 0, a, 0, count);
			setElements(a);
		}
	}

	/**
	 * Makes room for capacity elements without changing the count.
	 */
	public void ensureSize(int capacity) {
		int len = elements == null ? 0 : elements.length;
		if (capacity > len) {
			// At least 4, else double: a length of 4 needing 5 becomes 8; a larger capacity wins.
			int size = Math.max(capacity, len < 4 ? 4 : len * 2);
			Element2[] a = newArray(size);
			if (elements != null)
				System.arraycopy(elements, 0, a, 0, count);
			setElements(a);
		}
	}

	/**
	 * Grows the count to at least size; a larger count stays.
	 */
	public void ensureSize(int size, boolean exact) {
		if (count < size)
			setSize(size, exact);
	}

	/**
	 * Sets the count. New slots are empty, dropped slots are cleared. With exact, a backing array
	 * that must grow is made just large enough.
	 */
	public void setSize(int size, boolean exact) {
		if (size < count) {
			// count is above size here, so it is above zero and a backing array exists.
			Arrays.fill(elements, size, count, null);
		} else if (size > count) {
			int len = elements == null ? 0 : elements.length;
			if (size > len) {
				if (exact) {
					Element2[] a = newArray(size);
					if (elements != null)
						System.arraycopy(elements, 0, a, 0, count);
					setElements(a);
				} else
					ensureSize(size);
			}
		}
		count = size;
	}

	public void push(Element2 element) {
		add(element);
	}

	/**
	 * Removes and returns the last element, or null when empty.
	 */
	public Element2 pop() {
		if (count == 0)
			return null;
		Element2 e = elements[--count];
		elements[count] = null;
		return e;
	}

	public void reverse() {
		for (int i = 0, j = count - 1; i < j; i++, j--) {
			Element2 t = elements[i];
			elements[i] = elements[j];
			elements[j] = t;
		}
	}

	public void sort() {
		sortElements(false, null);
	}

	public void sort(GroupCell comparator) {
		sortElements(false, comparator);
	}

	/**
	 * Orders two elements under the comparator; empty slots sort last.
	 */
	public int compareElements(Element2 a, Element2 b, GroupCell comparator) {
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? 1 : -1);
		if (a instanceof Obj)
			return ((Obj) a).compareWith(b, comparator);
		// Elements that are not Obj compare equal, so the stable sort keeps their order.
		return 0;
	}

	/**
	 * Stable sort of the elements in use.
	 */
	public void sortElements(final boolean descending, final GroupCell comparator) {
		if (count < 2)
			return;
		Arrays.sort(elements, 0, count, new Comparator() {
			public int compare(Object a, Object b) {
				int r = compareElements((Element2) a, (Element2) b, comparator);
				// Negating keeps equal elements in their original order even when descending.
				return descending ? -r : r;
			}
		});
	}

	public Iterator iterator() {
		return new ArrayIterator();
	}

	/**
	 * Iterates over the elements in use; remove takes out the last one returned.
	 */
	public class ArrayIterator implements Iterator {
		private int next;

		public boolean hasNext() {
			return next < count;
		}

		public Object next() {
			if (next >= count)
				throw new NoSuchElementException();
			return elements[next++];
		}

		public void remove() {
			// Steps back so the next call returns the element that moved into the freed slot.
			Array.this.remove(--next, 1);
		}
	}

	public Copyable clone(CopyInfo info) {
		// Always a plain Array of the same element class, whatever this object's class.
		Array a = new Array(elementClass);
		a.copy(this, info);
		return a;
	}

	/**
	 * Takes copies of the source's elements.
	 */
	public void copy(Copyable source, CopyInfo info) {
		Array other = (Array) source;
		// Copying onto itself would clear the source first, so it returns early.
		if (other == this)
			return;
		clear();
		copyElements(other, info);
	}

	/**
	 * Sets this array to copies of the source's elements; empty slots stay empty.
	 */
	public void copyElements(Array source, CopyInfo info) {
		setSize(source.count, false);
		for (int i = 0; i < source.count; i++) {
			Element2 e = source.elements[i];
			// The source array's hook runs, with the source index, before each non-empty element
			// is cloned.
			if (e != null)
				source.prepareElement(e, i);
			elements[i] = e == null ? null : (Element2) e.clone(info);
		}
	}
}
