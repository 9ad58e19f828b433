package com.quavivan.util;

/**
 * An object that exists once per group. LockedAccess views hold the group's lock while they work.
 */
public abstract class GroupScoped {
	/**
	 * Fixed at construction; LockedAccess locks this group, not the object itself.
	 */
	protected final Group group;

	protected GroupScoped(Group group) {
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}

	/**
	 * Access that takes the group's lock.
	 */
	public class LockedAccess implements Lockable {
		/**
		 * This takes the lock of the whole group, so it blocks every other holder of that group's
		 * lock until releaseLock.
		 */
		public void getLock() {
			group.getLock();
		}

		public void releaseLock() {
			group.releaseLock();
		}
	}
}
