package com.quavivan.util;

/**
 * The context of a copy: the group of the target and the copy this one runs inside. Undo copies
 * say so through isUndoSave and isUndoRollback.
 */
public class CopyInfo {
	public Group m_group;
	protected CopyInfo m_parent;

	public CopyInfo(Group group) {
		this(group, null);
	}

	public CopyInfo(Group group, CopyInfo parent) {
		m_group = group;
		m_parent = parent;
	}

	public Group getGroup() {
		return m_group;
	}

	public CopyInfo getParent() {
		return m_parent;
	}

	/**
	 * True when this copy saves state for a later undo; an inner copy follows its parent.
	 */
	public boolean isUndoSave() {
		// A plain CopyInfo at the root of the chain always answers false. Only an override can
		// answer true, and inner copies inherit that answer through their parent.
		return m_parent != null && m_parent.isUndoSave();
	}

	/**
	 * True when this copy restores state saved for undo; an inner copy follows its parent.
	 */
	public boolean isUndoRollback() {
		// Same chain rule as isUndoSave.
		return m_parent != null && m_parent.isUndoRollback();
	}

	public boolean isUndo() {
		return isUndoSave() || isUndoRollback();
	}
}
