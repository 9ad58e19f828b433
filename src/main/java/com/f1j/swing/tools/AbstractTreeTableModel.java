package com.f1j.swing.tools;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of tree table models: keeps the root and the listeners, and finds children through
 * getChildCount and getChild of the subclass. Only the tree column is editable, so that clicks
 * reach the tree (to expand and select nodes).
 */
public abstract class AbstractTreeTableModel implements ag6 {
	protected Object root;
	protected final EventListenerList listenerList = new EventListenerList();

	public AbstractTreeTableModel(Object root) {
		this.root = root;
	}

	public Object getRoot() {
		return root;
	}

	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	public int getIndexOfChild(Object parent, Object child) {
		// Linear scan comparing with equals, calling getChild once per index; returns -1 when
		// child is not under parent.
		for (int i = 0, n = getChildCount(parent); i < n; i++)
			if (getChild(parent, i).equals(child))
				return i;
		return -1;
	}

	/** The nodes of the tree are not edited through the tree: nothing is stored. */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public Class getColumnClass(int column) {
		return Object.class;
	}

	/**
	 * Editable only where the subclass reports ag6 as the column class. The base getColumnClass
	 * returns Object, so by default nothing is editable.
	 */
	public boolean isCellEditable(Object node, int column) {
		return getColumnClass(column) == ag6.class;
	}

	public void addTreeModelListener(TreeModelListener listener) {
		listenerList.add(TreeModelListener.class, listener);
	}

	public void removeTreeModelListener(TreeModelListener listener) {
		listenerList.remove(TreeModelListener.class, listener);
	}

	/** The structure below the last node of the path changed. */
	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		Object[] listeners = listenerList.getListenerList();
		TreeModelEvent event = null;
		// Walks the list backwards in type/listener pairs, so the last listener added hears first.
		// One event is built, only when a tree listener exists, and shared by all.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeModelListener.class) {
				if (event == null)
					event = new TreeModelEvent(source, path, childIndices, children);
				((TreeModelListener) listeners[i + 1]).treeStructureChanged(event);
			}
		}
	}
}
