package com.quavivan.util;

/**
 * Preferences kept once per group. Subclasses give their settings through a Preferences view that
 * takes the group's lock (Locking).
 */
public abstract class PreferencesBase extends GroupScoped {
	/**
	 * The locked view of a group's preferences.
	 */
	public interface Preferences extends Lockable {
	}

	protected PreferencesBase(Group group) {
		super(group);
	}

	protected abstract Preferences getPreferences();

	/**
	 * Base of the locked views.
	 */
	protected class Locking extends LockedAccess {
	}
}
