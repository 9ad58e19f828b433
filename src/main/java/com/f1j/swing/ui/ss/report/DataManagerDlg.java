package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.BorderLayout;

/**
 * The data manager: the tree of the book's data sources (in folders: databases, files and ODBC
 * sources), their queries and the ranges the queries fill, where they are added, edited and
 * deleted. It holds the data pipe settings shared by its dialogs and names new data ranges.
 */
public class DataManagerDlg extends Dialog
{
	/**
	 * One instance is shared by every data manager and its dialogs, not one per book.
	 */
	private static DataPipeSettings settings;

	private final DataNode root;
	private DataTreePanel treePanel;

	/** The data manager of the book; it is built here, not from a template. */
	public DataManagerDlg(JBook book)
	{
		super(book, 0);
		Resources resources = Resources.lockAndGetResources(book.getBook().getGroup());
		// The root is named after the book, and the three folders are always made under it, even
		// when they stay empty.
		root = new DataNode(null, DataNodeType.SOURCES_FOLDER, book.getBook().getName(), null);
		DataNode databases = new DataNode(null, DataNodeType.SOURCES_FOLDER, resources.getString(1073741892), root);
		DataNode files = new DataNode(null, DataNodeType.FILE_FOLDER, resources.getString(1073741893), root);
		DataNode odbc = new DataNode(null, DataNodeType.ODBC_FOLDER, resources.getString(1073741894), root);
		BookImpl bookImpl = (BookImpl) book.getBook();
		Source[] sources = book.getDataSourceCollection().get();
		for (int i = 0; i < sources.length; i++)
		{
			Source source = sources[i];
			// Sources of type 2 go to the files folder as file nodes; JDBC sources that are ODBC
			// go to the ODBC folder, and all others go to databases.
			DataNode folder = source.getType() == 2 ? files : source instanceof JDBC && ((JDBC) source).isODBC() ? odbc : databases;
			DataNode sourceNode = new DataNode(null, source, source.getType() == 2 ? DataNodeType.FILE_SOURCE : DataNodeType.DB_SOURCE, folder);
			DataQuery[] queries = source.getDataQueryCollection().get();
			// a source without queries gives none (null)
			for (int q = 0; queries != null && q < queries.length; q++)
			{
				DataNode queryNode = new DataNode(null, queries[q], sourceNode);
				for (int s = 0; s < bookImpl.getSheetCount(); s++)
				{
					DataRangeCollection ranges = bookImpl.getSheet(s).getDataRangeCollection();
					for (int r = 0; r < ranges.getSize(); r++)
					{
						DataRange range = ranges.getDataRange(r);
						// Ranges are matched by identity to the query object, across every sheet
						// of the book. This is one pass over all ranges for each query.
						if (range.getQuery() == queries[q])
							new DataNode(null, range, queryNode);
					}
				}
			}
		}
	}

	protected void initLayout()
	{
		super.initLayout();
		treePanel = new DataTreePanel(this, getJBook(), root, false, null);
		getContentPane().add(treePanel, BorderLayout.CENTER);
	}

	public void populate()
	{
		super.populate();
		treePanel.showRoot();
	}

	/** The data pipe settings shared by the data manager's dialogs, made on first use. */
	public static synchronized DataPipeSettings getSettings()
	{
		if (settings == null)
			settings = new DataPipeSettings();
		return settings;
	}

	/**
	 * The first name of the form prefix + n (n from 1) that no range in the collection has. When
	 * a query is given its name is put before the number.
	 */
	public static String getNewRangeName(DataRangeCollection collection, DataQuery query, String prefix)
	{
		String base = prefix;
		// A null or empty query name leaves the plain prefix.
		if (query != null && query.getName() != null && query.getName().length() > 0)
			base = prefix + query.getName();
		int count = 1;
		String name;
		do
		{
			// With prefix "Range" and query "Sales", where "RangeSales1" is taken, the result is
			// "RangeSales2". Without a query the first try is "Range1".
			name = base + String.valueOf(count++);
		} while (collection.find(name) != null);
		return name;
	}
}
