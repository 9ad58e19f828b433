package com.quavivan.util;

/**
 * Keeps one object per group: get makes it with create on first use and keeps it in the group.
 */
public abstract class GroupObjectFactory {
	/**
	 * Each factory holds its own slot index, taken once when the factory is built.
	 */
	private final int m_index = Group.newGroupLocalIndex();

	protected abstract Object create(Group group);

	public Object get(Group group) {
		// The check and the set happen under the group's monitor, so concurrent get calls on one
		// group run create only once.
		synchronized (group) {
			Object o = group.getGroupLocal(m_index);
			if (o == null)
				o = group.setGroupLocal(m_index, create(group));
			return o;
		}
	}
}
