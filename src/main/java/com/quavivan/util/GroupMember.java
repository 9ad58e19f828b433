package com.quavivan.util;

/**
 * A member of a Group; the group sets itself on the member when it adds or removes it.
 */
public interface GroupMember extends Mutable {
	/**
	 * The group passes itself here on add and on remove.
	 */
	void setGroup(Group group);

	Group getGroup();
}
