package com.quavivan.util;

/**
 * An array of shared, indexed elements: fonts, formats, formulas, sheet entries. Others refer to
 * an element by its index. Elements are interned (an equal element is shared), marked used or
 * unused, and the unused ones are compacted away; the new index of each element tells the
 * referrers where it went.
 */
public class IndexOwner extends Array {
	/** A typed view of the elements. */
	public Indexed[] items;

	public IndexOwner(Class elementClass) {
		super(elementClass);
	}

	public IndexOwner(Class elementClass, int capacity) {
		super(elementClass);
		ensureSize(capacity);
	}

	protected void setElements(Element2[] elements) {
		super.setElements(elements);
		// items stays null unless the array is typed Indexed, so only Indexed owners can use it.
		items = elements instanceof Indexed[] ? (Indexed[]) elements : null;
	}

	/**
	 * This cast fails for elements that are not Indexed, so markUnused, hasUnused, both compacts
	 * and mapFrom need Indexed elements.
	 */
	private Indexed item(int i) {
		return (Indexed) elements[i];
	}

	/**
	 * Appends the element, which takes its index, and returns the index.
	 */
	public int add(Element2 element) {
		int i = super.add(element);
		// Other elements are stored but get no index back.
		if (element instanceof Indexed)
			((Indexed) element).setIndex(this, i);
		return i;
	}

	/**
	 * Index of the held element equal to the given one; the element is appended when there is
	 * none (a font table keeps one entry for equal fonts).
	 */
	public int addFont(Element2 element) {
		// The index may belong to a different object that compares equal, not to the argument.
		int i = find(element);
		return i >= 0 ? i : add(element);
	}

	public void set(int index, Element2 element) {
		super.set(index, element);
		if (element instanceof Indexed)
			((Indexed) element).setIndex(this, index);
	}

	/**
	 * The held element equal to the given one, which is added when there is none.
	 */
	public Element2 intern(Element2 element) {
		int i = find(element);
		if (i >= 0)
			return elements[i];
		add(element);
		return element;
	}

	/**
	 * Index of an element equal to the given one (Obj.compare is 0), or -1.
	 */
	private int find(Element2 element) {
		for (int i = 0; i < count; i++) {
			Element2 e = elements[i];
			if (e == element)
				return i;
			// Only elements of the same class are merged; equal-comparing elements of different
			// classes stay apart.
			if (e instanceof Obj && e.getClass() == element.getClass() && ((Obj) e).compare(element, null) == 0)
				return i;
		}
		return -1;
	}

	/**
	 * Marks the elements from first on unused and the ones before it used.
	 */
	public void markUnused(int first) {
		// Example with first 2 and five elements: elements 0 and 1 get new indexes 0 and 1, and
		// elements 2 to 4 are marked unused. Null slots are skipped.
		for (int i = 0; i < count; i++) {
			Indexed e = item(i);
			if (e == null)
				continue;
			if (i < first)
				e.setNewIndex(i);
			else
				e.setNewIndexToUnused();
		}
	}

	public boolean hasUnused(int first) {
		for (int i = first; i < count; i++) {
			Indexed e = item(i);
			// A null slot counts as unused because compact(first) drops it too.
			if (e == null || e.isNewIndexUnused())
				return true;
		}
		return false;
	}

	/**
	 * Squeezes out the empty slots and marks every element unused: a format pass calls this before
	 * it maps each element it meets from that mark, however the marks were left since the format
	 * was read (a book copy for undo clears them). Dropping the unused ones here, as compact(first)
	 * does after a walk that marks the used ones, would take away the fonts and rules the other
	 * cells still use.
	 */
	public void compact() {
		// Example: A, null, B becomes A, B with count 2. The index set by setIndex is left as it
		// was.
		int to = 0;
		for (int i = 0; i < count; i++)
			if (elements[i] != null) {
				elements[to] = elements[i];
				item(to++).setNewIndexToUnused();
			}
		// Clearing the tail drops the references held past the new count.
		for (int i = to; i < count; i++)
			elements[i] = null;
		count = to;
	}

	/**
	 * Removes the unused elements from first on; each kept element gets its new position as its
	 * new index and keeps it until resetNewIndexes.
	 */
	public void compact(int first) {
		int to = 0;
		for (int i = 0; i < count; i++) {
			Indexed e = item(i);
			// Slots before first always stay, nulls included, so they never move. Example with
			// first 1: A, B (unused), C becomes A, C, and C's new index is 1.
			if (i >= first && (e == null || e.isNewIndexUnused()))
				continue;
			elements[to] = e;
			if (e != null)
				e.setNewIndex(to);
			to++;
		}
		for (int i = to; i < count; i++)
			elements[i] = null;
		count = to;
	}

	/**
	 * Run this after the referrers have read the new indexes that compact or mapFrom left.
	 */
	public void resetNewIndexes() {
		for (int i = 0; i < count; i++) {
			if (elements[i] != null)
				item(i).clearNewIndex();
		}
	}

	/**
	 * Gives each element its position as its index again.
	 */
	public void rebuildIndex() {
		// Compact sets only the new index, so this is needed after it for each element's index to
		// match its slot.
		for (int i = 0; i < count; i++) {
			if (elements[i] != null)
				item(i).setIndex(this, i);
		}
	}

	/**
	 * Takes the elements of another owner (of another book): each source element is matched to an
	 * equal element here, or a copy is added, and the source element's new index is set to where
	 * it is found here.
	 */
	public void mapFrom(IndexOwner source, CopyInfo info) {
		for (int i = 0; i < source.count; i++) {
			Indexed s = source.item(i);
			if (s == null)
				continue;
			// The source element is brought up to date before it is compared, so find sees its
			// current state.
			source.prepareElement(s, i);
			int at = find(s);
			// A copy is added, so the source owner keeps its own element.
			if (at < 0)
				at = add((Element2) s.clone(info));
			// The source element's new index now points into this owner, and equal source elements
			// share one target index.
			s.setNewIndex(at);
		}
	}

	/**
	 * Adds a copy of the element to the target owner and returns the copy.
	 */
	public Indexed copyElement(IndexOwner target, Indexed element, CopyInfo info) {
		// No interning here: an equal element already in the target is duplicated.
		Indexed copy = (Indexed) element.clone(info);
		target.add(copy);
		return copy;
	}

	/**
	 * Brings the elements up to date before they are read for a copy.
	 */
	public void prepare() {
		for (int i = 0; i < count; i++) {
			if (elements[i] != null)
				prepareElement(elements[i], i);
		}
	}

	public Copyable clone(CopyInfo info) {
		// The clone is always a plain IndexOwner, even when this object is a subclass.
		IndexOwner o = new IndexOwner(getElementClass());
		o.copy(this, info);
		return o;
	}
}
