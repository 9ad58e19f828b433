package com.f1j.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavivan.util.Group;

import org.junit.Test;

/**
 * A model belongs to one group, whose lock guards it (every job that edits a book or view).
 */
public class ModelGroupTest {

	@Test
	public void movingAModelLeavesTheOldGroup() {
		Group g1 = new Group();
		Group g2 = new Group();
		ModelImpl m = new ModelImpl();
		m.setGroup(g1);
		assertSame(g1, m.getGroup());
		assertTrue(g1.indexOf(m) >= 0);
		// Setting a new group also takes the model out of the old one, so it is never in two at
		// once.
		m.setGroup(g2);
		assertSame(g2, m.getGroup());
		assertEquals(-1, g1.indexOf(m));
		assertTrue(g2.indexOf(m) >= 0);
		// The model's lock is its group's lock; it is released so the test leaves nothing held.
		m.getLock();
		assertTrue(g2.hasLock());
		m.releaseLock();
	}
}
