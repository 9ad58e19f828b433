package com.f1j.swing.ui.ss.report;

/**
 * The kind of a node in the data source tree: the root, a folder of sources, a source, a query or
 * a data range. The name shown in the type column is the menu label of the tree model.
 */
public final class DataNodeType
{
	/**
	 * Every folder, not only the root, has kind 0 and so answers true to isRoot; folders have no
	 * label (-1).
	 */
	public static final DataNodeType SOURCES_FOLDER = new DataNodeType("SOURCES_FOLDER", 0, -1);
	public static final DataNodeType ODBC_FOLDER = new DataNodeType("ODBC_FOLDER", 0, -1);
	public static final DataNodeType FILE_FOLDER = new DataNodeType("FILE_FOLDER", 0, -1);
	public static final DataNodeType PLUGIN_FOLDER = new DataNodeType("PLUGIN_FOLDER", 0, -1);
	public static final DataNodeType ODA_FOLDER = new DataNodeType("ODA_FOLDER", 0, -1);
	/**
	 * Label indexes run 0 to 5: the four source types, then query, then range.
	 */
	public static final DataNodeType DB_SOURCE = new DataNodeType("DB_SOURCE", 1, 0);
	public static final DataNodeType FILE_SOURCE = new DataNodeType("FILE_SOURCE", 1, 1);
	public static final DataNodeType PLUGIN_SOURCE = new DataNodeType("PLUGIN_SOURCE", 1, 2);
	public static final DataNodeType ODA_SOURCE = new DataNodeType("ODA_SOURCE", 1, 3);
	public static final DataNodeType QUERY = new DataNodeType("QUERY", 2, 4);
	public static final DataNodeType RANGE = new DataNodeType("RANGE", 3, 5);

	private final String name;
	private final int kind;
	private final int labelIndex;

	/**
	 * The constructor is private, so these constants are the only instances and types can be
	 * compared with ==.
	 */
	private DataNodeType(String name, int kind, int labelIndex)
	{
		this.name = name;
		this.kind = kind;
		this.labelIndex = labelIndex;
	}

	public boolean isRoot()
	{
		return kind == 0;
	}

	public boolean isSource()
	{
		return kind == 1;
	}

	public boolean isQuery()
	{
		return kind == 2;
	}

	public boolean isRange()
	{
		return kind == 3;
	}

	/** Index of this type's label in DataSourceTreeModel.getLabel, or -1 for folders. */
	public int getLabelIndex()
	{
		return labelIndex;
	}

	public String toString()
	{
		return name;
	}
}
