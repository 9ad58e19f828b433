/*
 * Checks that Preferences.Factory.getPreferences and PivotState.forGroup share one state for each
 * Group, and that turning selection off in the preferences disables the pivot state. Counter
 * counts stateChanged calls, so the tests can check that a listener hears only real changes and
 * hears nothing once it is removed.
 */
package com.f1j.ss.pivot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quavivan.util.ChangeListener;
import com.quavivan.util.Group;
import java.util.EventObject;
import org.junit.Test;

public class PivotStateTest {
	private static class Counter implements ChangeListener {
		int count;

		public void stateChanged(EventObject event) {
			count++;
		}
	}

	/** Designer job: turning pivot selection off disables the pivot hit tools of the group. */
	@Test
	public void selectionToggleReachesGroupState() {
		Group group = new Group();
		Preferences prefs = Preferences.Factory.getPreferences(group);
		// The state returns the same Preferences object that the factory gave for this group.
		assertSame(prefs, PivotState.forGroup(group).getPreferences());
		assertTrue(PivotState.forGroup(group).isEnabled());

		Counter counter = new Counter();
		prefs.addListener(counter);
		prefs.setSelectionEnabled(false);
		assertFalse(PivotState.forGroup(group).isEnabled());
		assertFalse(prefs.isSelectionEnabled());
		// setting the same value again tells nobody
		prefs.setSelectionEnabled(false);
		assertEquals(1, counter.count);

		prefs.setIsShowingFieldList(false);
		assertFalse(prefs.isShowingFieldList());
		// Changing the field-list flag also notifies the listener, which brings the count to 2.
		assertEquals(2, counter.count);
		prefs.removeListener(counter);
		prefs.setIsShowingFieldList(true);
		// The listener was removed, so this change leaves the count at 2.
		assertEquals(2, counter.count);
	}

	/** Each group has its own state. */
	@Test
	public void stateIsPerGroup() {
		Group a = new Group();
		Group b = new Group();
		// Selection is turned off for group a only, so group b's state stays enabled.
		Preferences.Factory.getPreferences(a).setSelectionEnabled(false);
		assertFalse(PivotState.forGroup(a).isEnabled());
		assertTrue(PivotState.forGroup(b).isEnabled());
	}
}
