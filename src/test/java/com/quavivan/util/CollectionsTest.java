/*
 * Covers Array's insert, sort and remove on Cell elements, IndexOwner's interning and compaction,
 * and Group's case-folding string comparison under US English.
 */
package com.quavivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Arrays of elements and the shared, indexed tables built on them.
 */
public class CollectionsTest {

	@Test
	public void arrayInsertsRemovesAndSorts() {
		Array a = new Array(Cell.class);
		a.add(new Cell(3));
		a.add(new Cell(1));
		a.insert(new Cell(2), 1);
		assertEquals(3, a.getSize());
		a.sort();
		assertEquals(1.0, ((Cell) a.get(0)).number, 0);
		assertEquals(3.0, ((Cell) a.get(2)).number, 0);
		// Removes one element and leaves two; get past the end then returns null rather than
		// throwing.
		a.remove(0, 1);
		assertEquals(2, a.getSize());
		assertNull(a.get(5));
	}

	@Test
	public void indexOwnerSharesEqualElementsAndCompacts() {
		IndexOwner fonts = new IndexOwner(IndexObj.class);
		IndexObj first = new IndexObj();
		IndexObj second = new IndexObj();
		fonts.add(first);
		// Two default IndexObj instances compare equal, so intern returns the stored one instead
		// of the second.
		assertSame(first, fonts.intern(second));
		// This instance compares unequal to everything but itself, so add keeps it as a second
		// entry.
		IndexObj kept = new IndexObj() {
			public int compare(Copyable other, CopyInfo info) {
				return other == this ? 0 : 1;
			}
		};
		fonts.add(kept);
		fonts.markUnused(0);
		kept.setNewIndexToUsed();
		// Entry 0 is marked unused and kept is marked used, so compact drops the first entry and
		// moves kept to index 0, which also becomes its new index.
		fonts.compact(0);
		assertEquals(1, fonts.getSize());
		assertSame(kept, fonts.get(0));
		assertEquals(0, kept.getNewIndex());
	}

	@Test
	public void collationFoldsCaseAndOrdersAccents() {
		Group g = new Group(Locale.EN_US, Locale.EN_US);
		assertTrue(g.equalsIgnoreCase("abc", "ABC"));
		StringComparator sc = g.getStringComparator();
		assertTrue(sc.compare("apple".toCharArray(), 5, "Banana".toCharArray(), 6, true) < 0);
		assertTrue(sc.compare("cote".toCharArray(), 4, "c\u00f4te".toCharArray(), 4, true) < 0);
	}
}
