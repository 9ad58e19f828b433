package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.OdaDataSourceConnection;
import com.f1j.data.OdaDataSourceDesigner;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.OdaDataSource;
import com.f1j.data.source.File;
import com.f1j.data.source.Source;
import com.quavivan.util.RscBase;

import java.util.Vector;

/**
 * A node of the data source tree: a folder, a source, a query or a data range, with its children.
 */
public class DataNode
{
	private DataSourceTreeModel model;
	private DataNode parent;
	/**
	 * Children in the order they were added; a node appears here exactly when its parent field
	 * points to this node.
	 */
	private final Vector children = new Vector();
	private final DataNodeType type;
	private String name;
	private Source source;
	private DataQuery query;
	private DataRange range;
	private DataPlugIn plugIn;
	private OdaDataSourceConnection odaConnection;
	private boolean visibleInTree;

	/** A folder node, or the root when parent is null. */
	public DataNode(DataSourceTreeModel model, DataNodeType type, String name, DataNode parent)
	{
		this.model = model;
		this.type = type;
		this.name = name;
		setParent(parent);
	}

	/** A plug-in folder node holding the sources made by the plug-in. */
	public DataNode(DataSourceTreeModel model, DataPlugIn plugIn, String name, DataNode parent)
	{
		this(model, DataNodeType.PLUGIN_FOLDER, name, parent);
		this.plugIn = plugIn;
	}

	/** An ODA folder node holding the sources made through the connection. */
	public DataNode(DataSourceTreeModel model, OdaDataSourceConnection connection, DataNode parent)
	{
		this(model, DataNodeType.ODA_FOLDER, connection.getConnectionDisplayName(), parent);
		this.odaConnection = connection;
	}

	/**
	 * A source node takes the plug-in and ODA connection of its folder, so a source can reach them
	 * without walking up the tree.
	 */
	public DataNode(DataSourceTreeModel model, Source source, DataNodeType type, DataNode parent)
	{
		this(model, type, source.getName(), parent);
		this.source = source;
		if (parent != null)
		{
			plugIn = parent.plugIn;
			odaConnection = parent.odaConnection;
		}
	}

	public DataNode(DataSourceTreeModel model, DataQuery query, DataNode parent)
	{
		this(model, DataNodeType.QUERY, query.getName(), parent);
		this.query = query;
		this.source = query.getDataSource();
	}

	public DataNode(DataSourceTreeModel model, DataRange range, DataNode parent)
	{
		this(model, DataNodeType.RANGE, range.getName(), parent);
		this.range = range;
		this.query = range.getQuery();
		// A range with no query leaves the source null.
		if (query != null)
			this.source = query.getDataSource();
	}

	public void setModel(DataSourceTreeModel model)
	{
		this.model = model;
	}

	public DataSourceTreeModel getModel()
	{
		return model;
	}

	public DataNodeType getType()
	{
		return type;
	}

	public Object[] getChildren()
	{
		// Gives null, not an empty array, when there are no children, so callers must test for
		// null.
		return children.isEmpty() ? null : children.toArray();
	}

	public DataNode getParent()
	{
		return parent;
	}

	public DataNode getParentNode()
	{
		return parent;
	}

	/** Moves this node under the new parent, taking it out of the old one. */
	public void setParent(DataNode newParent)
	{
		// Returning here keeps the node where it is among its siblings. Removing it and adding it
		// back would move it to the end. This also makes the root's setParent(null) do nothing.
		if (parent == newParent)
			return;
		if (parent != null)
			parent.children.removeElement(this);
		parent = newParent;
		if (newParent != null)
			newParent.children.addElement(this);
	}

	public void removeChild(DataNode child)
	{
		// The child's parent is cleared only when it really was a child; a node held by another
		// parent keeps its link.
		if (children.removeElement(child))
			child.parent = null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Source getSource()
	{
		return source;
	}

	public DataQuery getQuery()
	{
		return query;
	}

	public void setQuery(DataQuery query)
	{
		this.query = query;
	}

	public DataRange getRange()
	{
		return range;
	}

	public void setRange(DataRange range)
	{
		this.range = range;
		// The node's name follows the range, so the range must not be null.
		name = range.getName();
	}

	public DataPlugIn getPlugIn()
	{
		return plugIn;
	}

	public OdaDataSourceConnection getOdaConnection()
	{
		return odaConnection;
	}

	/** The designer for a new ODA data source of the given name on this node's connection. */
	public OdaDataSourceDesigner createDesigner(String dataSourceName)
	{
		// Only for a node that has an ODA connection, such as an ODA folder or a source under one;
		// otherwise the connection is null.
		return odaConnection.getDataSourceQuery(dataSourceName);
	}

	/** The designer that edits this node's ODA query. */
	public OdaDataSourceDesigner getQueryDesigner()
	{
		// The query must be an OdaDataSource, or the cast fails.
		return new OdaDataSourceDesigner((OdaDataSource) query);
	}

	/** The data ranges under this query node. */
	public DataRange[] getDataRanges()
	{
		Vector ranges = new Vector();
		for (int i = 0; i < children.size(); i++)
		{
			DataNode child = (DataNode) children.elementAt(i);
			// Children without a range are skipped; the ranges keep the children's order.
			if (child.range != null)
				ranges.addElement(child.range);
		}
		DataRange[] result = new DataRange[ranges.size()];
		ranges.copyInto(result);
		return result;
	}

	/** The text of the location column: the file of a file source, the cells of a range. */
	public String getLocation(RscBase resources)
	{
		// Gives the sheet name, "!" and then the range's own text. Any other node type gives the
		// empty string.
		if (type == DataNodeType.RANGE && range != null && range.getRange() != null)
			return range.getSheet().getName() + "!" + range.getRange().toString();
		if (type == DataNodeType.FILE_SOURCE && source instanceof File)
			return ((File) source).getFilePath();
		return "";
	}

	public boolean isVisibleInTree()
	{
		return visibleInTree;
	}

	public void setVisibleInTree(boolean visible)
	{
		visibleInTree = visible;
	}

	public String toString()
	{
		// A node with no name shows as the empty string.
		return name == null ? "" : name;
	}
}
