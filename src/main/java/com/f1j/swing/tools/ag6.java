package com.f1j.swing.tools;

import javax.swing.tree.TreeModel;

/**
 * The model of a tree table: a tree whose nodes have values in columns. The tree is shown in the
 * column whose class is this interface.
 */
public interface ag6 extends TreeModel {
	int getColumnCount();

	String getColumnName(int column);

	Class getColumnClass(int column);

	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);
}
