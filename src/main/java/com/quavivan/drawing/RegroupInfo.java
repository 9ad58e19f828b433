package com.quavivan.drawing;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;

/**
 * Remembers an ungrouped group so that its shapes can be regrouped: the id the shapes keep as
 * their regroup key, and the id of the group that held it (0 at top level).
 */
public class RegroupInfo extends Obj {
	public short groupId;
	public short parentId;

	public RegroupInfo(short groupId, short parentId) {
		this.groupId = groupId;
		this.parentId = parentId;
	}

	public Copyable clone(CopyInfo info) {
		// The ids are shorts, so the clone shares no state with this object.
		return new RegroupInfo(groupId, parentId);
	}

	public void copy(Copyable source, CopyInfo info) {
		RegroupInfo from = (RegroupInfo) source;
		groupId = from.groupId;
		parentId = from.parentId;
	}
}
