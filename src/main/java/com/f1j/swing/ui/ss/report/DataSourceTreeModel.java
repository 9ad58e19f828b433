/*
 * Adapts a tree of DataNode objects to a three-column tree table in which each row is a node and
 * the columns show its text, its type and its location. Children come straight from
 * DataNode.getChildren, so the node tree holds all structure and the model keeps no copy of it.
 * The edit operations change a node and then fire a structure change along the path from the root,
 * which getNodePath builds by walking parent links. Column titles and menu labels are read from
 * resources once in the constructor, and sizeColumns later measures them, with driver and plug-in
 * names, to set column widths.
 */
package com.f1j.swing.ui.ss.report;

import com.obvivio.data.design.OdaDriver;
import com.obvivio.data.design.OdaDrivers;
import com.f1j.data.DataRange;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.BookModel;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.AbstractTreeTableModel;
import com.f1j.swing.tools.ag6;
import com.quavivan.util.RscBase;

import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JTable;

public class DataSourceTreeModel extends AbstractTreeTableModel implements ag6
{
	private final RscBase resources;
	private final BookModel bookModel;
	private boolean loaded = false;

	private final boolean readOnly;
	protected final String[]  columnNames;
	/**
	 * Each entry reuses the static cached Class when it is already set, otherwise loads it by name
	 * through classForName and stores it, so later instances skip the lookup; column 0 reports the
	 * ag6 type and columns 1 and 2 report String.
	 */
	protected Class[] columnClasses = new Class[]
	{
		DataSourceTreeModel.pluginInterfaceClass == null ? DataSourceTreeModel.pluginInterfaceClass = classForName("com.f1j.swing.tools.ag6") : DataSourceTreeModel.pluginInterfaceClass,
		DataSourceTreeModel.stringClass == null ? DataSourceTreeModel.stringClass = classForName("java.lang.String") : DataSourceTreeModel.stringClass,
		DataSourceTreeModel.stringClass == null ? DataSourceTreeModel.stringClass = classForName("java.lang.String") : DataSourceTreeModel.stringClass
	};

	private final String[] menuLabels;

	private final DataPlugIn[] plugIns;

	/**
	 * Static caches shared by all instances, filled by the columnClasses initializer.
	 */
	static Class pluginInterfaceClass;
	static Class stringClass;

	public DataSourceTreeModel(BookModel bookModel, RscBase resources, DataNode rootNode, boolean readOnly,
			DataPlugIn[] plugIns)
	{
		super(rootNode);
		// Gives the root node a reference back to this model.
		rootNode.setModel(this);
		this.bookModel = bookModel;
		this.resources = resources;
		this.readOnly = readOnly;

		columnNames = new String[3];
		columnNames[0] = resources.getString(1073741880);
		columnNames[1] = resources.getString(1073741881);
		columnNames[2] = resources.getString(1073741882);
		menuLabels = new String[6];
		menuLabels[0] = resources.getString(1073741883);
		menuLabels[1] = resources.getString(1073741884);
		menuLabels[2] = resources.getString(1073741885);
		menuLabels[3] = resources.getString(1073741886);
		menuLabels[4] = resources.getString(1073741888);
		menuLabels[5] = resources.getString(1073741889);

		// A null plug-in array becomes an empty one, so getPlugIns and sizeColumns can loop
		// without a null check.
		this.plugIns = plugIns != null ? plugIns : new DataPlugIn[] {};
	}
	
	public String getLabel(int i)
	{
		// menuLabels has six entries, so i must be 0 to 5; other values throw
		// ArrayIndexOutOfBoundsException.
		return menuLabels[i];
	}
	
	public DataPlugIn[] getPlugIns()
	{
		return plugIns;
	}

	protected Object[] getChildNodes(Object parent)
	{
		return ((DataNode) parent).getChildren();
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	protected boolean isReadOnly()
	{
		return readOnly;
	}

	public int getChildCount(Object parent)
	{
		Object[] childs = getChildNodes(parent);
		// A node that reports null children counts as having none.
		return childs == null ? 0 : childs.length;
	}

	public Object getChild(Object parent, int index)
	{
		Object[] childs = getChildNodes(parent);
		// No null or range check here; callers must pass an index below getChildCount for the same
		// parent.
		return childs[index];
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int index)
	{
		return columnNames[index];
	}

	/** The identifier of a column of the tree table: its title, as the table names its columns. */
	public Object getColumnIdentifier(int index)
	{
		return columnNames[index];
	}

	public Class getColumnClass(int index)
	{
		return columnClasses[index];
	}

	// ///////////////
	// //
	// // Operations
	// //
	// ///////////////
	/** Moves a node within the tree. */

	public void moveNode(DataNode node, DataNode newParent)
	{
		node.setParent(newParent);
		// The path is built after setParent, so the event names the node under its new parent.
		fireTreeStructureChanged(this, getNodePath(node), null, null);
	}

	/** Renames a node. */

	public void renameNode(DataNode node, String name)
	{
		node.setName(name);
		fireTreeStructureChanged(this, getNodePath(node), null, null);
	}

	/** Sets the query for a node. */

	public void setNodeQuery(DataNode node, DataQuery query)
	{
		node.setQuery(query);
		node.setName(query.getName());
		fireTreeStructureChanged(this, getNodePath(node), null, null);
	}

	/** Sets the range for a node. */

	public void setNodeRange(DataNode node, DataRange range)
	{
		node.setRange(range);
		fireTreeStructureChanged(this, getNodePath(node), null, null);
	}

	/** Removes a node. */

	public void removeNode(DataNode node)
	{
		if (node != null)
		{
			DataNode parent = node.getParent();
			// The event is fired for the parent's path, since the removed node is no longer
			// reachable from the root.
			parent.removeChild(node);
			fireTreeStructureChanged(this, getNodePath(parent), null, null);
		}
	}

	/** Gets a node path. */

	public DataNode[] getNodePath(DataNode node)
	{
		// Two passes: the first counts the node and its ancestors, the second fills the array from
		// its end. For node C under B under root A, the count is 3 and the path comes out as [A,
		// B, C].
		int nodeCount = 1;

		DataNode cn = node;

		while (cn.getParent() != null)
		{
			cn = cn.getParent();
			nodeCount++;
		}

		DataNode parent = node;
		DataNode[] path = new DataNode[nodeCount];

		for (int nodeIndex = 0; nodeIndex < nodeCount; ++nodeIndex)
		{
			path[path.length - 1 - nodeIndex] = parent;
			parent = parent.getParent();
		}

		return path;
	}

	public Object getValueAt(Object node, int column)
	{
		DataNode dn = (DataNode) node;
		switch (column)
		{
		case 0:
			return dn.toString();
		case 1:
			return dn.getType();
		case 2:
			return dn.getLocation(resources);
		}
		// Any column other than 0, 1 or 2 yields null.
		return null;
	}

	public Locale getLocale()
	{
		return bookModel.getBook().getGroup().getJavaUILocale();
	}

	void sizeColumns(JTable table)
	{
		// Every column's minimum width is its title width plus 10 pixels.
		FontMetrics fontMetrics = table.getFontMetrics(table.getFont());

		for (int i = 0; i < columnNames.length; ++i)
			table.getColumnModel().getColumn(i).setMinWidth(fontMetrics.stringWidth(columnNames[i]) + 10);

		RscBase rb = Resources.getResources(bookModel.getBook().getGroup());

		int maxWidth = Math.max(fontMetrics.stringWidth(rb.getString(1073741892)), Math.max(fontMetrics
				.stringWidth(rb.getString(1073741893)), fontMetrics.stringWidth(rb
				.getString(1073741894))));

		OdaDrivers odaDrivers = OdaDrivers.get();
		// When no ODA driver list is available, only the resource strings and plug-in names set
		// the first column's width.
		if (odaDrivers != null)
		{
			for (Iterator it = odaDrivers.iterator(); it.hasNext();)
			{
				OdaDriver oda = (OdaDriver) it.next();
				maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(oda.getConnectionDisplayName()));
			}
		}

		DataPlugIn[] plugIns = getPlugIns();
		for (int i = 0; i < plugIns.length; i++)
		{
			DataPlugIn plugIn = plugIns[i];
			maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(plugIn.getPlugInName(getLocale())));
		}

		// Column 0 is made 30 pixels wider than the widest name found above.
		table.getColumnModel().getColumn(0).setPreferredWidth(maxWidth + 30);

		maxWidth = fontMetrics.stringWidth(columnNames[1]);
		for (int i = 0; i < menuLabels.length; i++)
			maxWidth = Math.max(maxWidth, fontMetrics.stringWidth(menuLabels[i]));
		// Column 1 gets equal preferred and maximum widths, so it cannot grow past its widest
		// text; a 40-pixel title and a 70-pixel widest label give 80 for both.
		maxWidth += 10;

		table.getColumnModel().getColumn(1).setPreferredWidth(maxWidth);
		table.getColumnModel().getColumn(1).setMaxWidth(maxWidth);
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// ClassNotFoundException is rethrown as an Error, so the field initializer that calls
			// this needs no checked-exception handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
