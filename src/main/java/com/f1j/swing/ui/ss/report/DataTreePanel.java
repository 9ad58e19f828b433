package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataQueryCollection;
import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.OdaDataSourceConnection;
import com.f1j.data.OdaDataSourceDesigner;
import com.f1j.data.PlugInLoader;
import com.f1j.data.jdbc.ColumnProvider;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.plugin.F1PlugInException;
import com.f1j.data.plugin.PlugInRangeEditor;
import com.f1j.data.plugin.PlugInSource;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DatabaseQueryParamCollection;
import com.f1j.data.query.DatabaseQueryParameter;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.OdaDataSource;
import com.f1j.data.query.PlugInQueryHolder;
import com.f1j.data.source.File;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.data.source.Source;
import com.f1j.data.source.SourceImpl;
import com.f1j.spreadsheet.BookModel;
import com.f1j.spreadsheet.CellData;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.ss.report.ReportRange;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Dialogs;
import com.f1j.swing.tools.OptionDialogs;
import com.f1j.swing.tools.ToolHost;
import com.f1j.swing.tools.TreeTable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ListenerNotifier;
import com.quavivan.util.TextBuffer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Panel that shows the data sources, queries and ranges of a book in a tree.
 */
public class DataTreePanel extends JScrollPane implements javax.swing.event.TreeSelectionListener,
		javax.swing.event.TreeExpansionListener {
	/**
	 * The Tool that owns this panel
	 */
	private final com.f1j.swing.tools.ToolHost owner;

	/**
	 * The Dialog in which this panel is displayed
	 */
	private final com.f1j.swing.tools.Dialog dialog;

	/**
	 * The BookModel for the open spreadsheet
	 */
	private final BookModel bookModel;
	/**
	 * Resources for the Data Manager
	 */
	private final Resources resources;
	/**
	 * ChooserListeners for the data tree panel.
	 */
	private final ListenerNotifier listeners;
	/**
	 * The tree of data nodes
	 */
	private final TreeTable tree;
	/**
	 * The online help identifier
	 */
	private final String helpId;
	/**
	 * Read-only mode is in effect
	 */
	private final boolean readOnly;

	/**
	 * A source, query or range was added or deleted, or an existing source,
	 * query or range was successfully edited.
	 */
	private boolean modified = false;

	/**
	 * The add action is available for the selected node.
	 */
	private boolean actionEnabled;
	/**
	 * The selected node can be edited.
	 */
	private boolean editEnabled;
	/**
	 * A query can be added for the selected node.
	 */
	private boolean addQueryEnabled;
	/**
	 * A file data source is selected in the tree.
	 */
	private boolean fileSourceSelected;
	/**
	 * A database source is selected in tree.
	 */
	private boolean dbSourceSelected;
	/**
	 * The root node is selected.
	 */
	private boolean rootSelected;

	/**
	 * Event we send to the listeners.
	 */
	private final ChooserChangedEvent selectionEvent = new ChooserChangedEvent(this) {
		protected void notifyListener(ChooserListener listener) {
			listener.chooserChangedEvent(this);
		}
	};

	/**
	 * Constructor.
	 * 
	 * @param owner
	 *            The Tool that owns this tree panel
	 * @param bookModel
	 *            The BookModel for the open spreadsheet
	 * @param sourcesRoot
	 *            The root of the tree displayed in this panel
	 * @param readOnly
	 *            No add, edit or delete actions allowed
	 * @param help
	 *            Id used to request help
	 */
	public DataTreePanel(final com.f1j.swing.tools.ToolHost owner,
			final BookModel bookModel, final DataNode sourcesRoot,
			final boolean readOnly, final String help) {
		super();
		this.owner = owner;
		this.dialog = owner.getDialog();
		this.bookModel = bookModel;
		this.resources = Resources.lockAndGetResources(owner.getGroup());
		listeners = new ListenerNotifier() {
			protected void notifyListener(EventListener listener,
					EventObject event) {
				((ChooserChangedEvent) event)
						.notifyListener((ChooserListener) listener);
			}
		};
		this.helpId = help;
		this.readOnly = readOnly;
		DataSourceTreeModel treeModel;
		treeModel = new DataSourceTreeModel(getBookModel(), resources,
				sourcesRoot, readOnly, getPlugInSourceTypes3());
		DefaultTreeCellRenderer treeCellRenderer = new DefaultTreeCellRenderer() {
			private final ImageIcon rootIcon = new ImageIcon(resources
					.getImageData(1073741895));
			private final ImageIcon sourceIcon = new ImageIcon(resources
					.getImageData(1073741896));
			private final ImageIcon fileSourceIcon = new ImageIcon(resources
					.getImageData(1073741897));
			private final ImageIcon queryIcon = new ImageIcon(resources
					.getImageData(1073741898));
			private final ImageIcon rangeIcon = new ImageIcon(resources
					.getImageData(1073741899));

			public Component getTreeCellRendererComponent(JTree tree,
					Object value, boolean selected, boolean expanded,
					boolean leaf, int row, boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, selected, expanded,
						leaf, row, hasFocus);

				if (value instanceof DataNode) {
					DataNodeType type = ((DataNode) value).getType();
					if (type.isRoot()) {
						setIcon(rootIcon);
					} else if (type == DataNodeType.FILE_SOURCE) {
						setIcon(fileSourceIcon);
					} else if (type.isSource()) {
						setIcon(sourceIcon);
					} else if (type.isQuery()) {
						setIcon(queryIcon);
					} else if (type.isRange()) {
						setIcon(rangeIcon);
					}
				}
				return this;
			}
		};
		tree = new TreeTable(treeModel, treeCellRenderer, true);
		treeModel.sizeColumns(tree);

		setViewportView(tree);
		getViewport().setBackground(tree.getBackground());

		tree.addMouseListener(new MouseAdapter() {
			private boolean busy;

			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() >= 2) {
					TreePath selectionPath = tree.getTree()
							.getSelectionModel().getLeadSelectionPath();
					if (selectionPath == null)
						return;

					if (!busy) {
						busy = true;
						java.awt.Cursor cursor = getCursor();
						setCursor(new java.awt.Cursor(
								java.awt.Cursor.WAIT_CURSOR));
						editNode((DataNode) selectionPath.getLastPathComponent());
						setCursor(cursor);
						busy = false;
					}
				}
			}
		});
		tree.addKeyListener(owner);
		loadPlugIns(getJBook());

		actionEnabled = true;
		editEnabled = false;
		addQueryEnabled = false;
		fileSourceSelected = false;
		dbSourceSelected = false;
		rootSelected = true;
	}

	public void addChooserListener(ChooserListener listener) {
		listeners.addListener(listener);
	}

	/**
	 * Add a source and/or query and/or range to the tree as a child of the
	 * parameter node.
	 */
	private DataNode addDataNode(DataNodeType type, DataNode parent,
			Source source, DataQuery query, DataRange range) {
		DataNode child = parent;
		// Nothing is marked modified or changed in the tree when all three objects are null; the
		// parent itself is then returned.
		if (source != null || query != null || range != null) {
			modified = true;
			DataSourceTreeModel model = getTreeModel();
			TreePath newPath = new TreePath(model.getNodePath(parent));

			// The nodes are chained: a new source becomes the parent of a new query, which becomes
			// the parent of a new range, so one call can add a whole branch.
			if (source != null) {
				// The source node type follows the folder it is added under; every folder not
				// listed here, including the sources folder, yields a database source node.
				DataNodeType sourceType = DataNodeType.DB_SOURCE;
				if (type == DataNodeType.FILE_FOLDER)
					sourceType = DataNodeType.FILE_SOURCE;
				else if (type == DataNodeType.PLUGIN_FOLDER)
					sourceType = DataNodeType.PLUGIN_SOURCE;
				else if (type == DataNodeType.ODA_FOLDER)
					sourceType = DataNodeType.ODA_SOURCE;
				child = new DataNode(model, source, sourceType, parent);
				model.moveNode(child, parent);
				parent = child;
				newPath = newPath.pathByAddingChild(child);
			}

			if (query != null) {
				child = new DataNode(model, query, parent);
				model.moveNode(child, parent);
				parent = child;
				newPath = newPath.pathByAddingChild(child);
			}

			if (range != null) {
				child = new DataNode(model, range, parent);
				model.moveNode(child, parent);
				parent = child;
				newPath = newPath.pathByAddingChild(child);
			}

			// Expanding the path down to the last new node makes every node created by this call
			// visible.
			if (newPath != null)
				tree.getTree().makeVisible(newPath);
		}

		// The deepest node created is returned so the caller can select it; without a change this
		// is the parent.
		return child;
	}

	/**
	 * Create a child node of the parameter node.
	 */
	private DataNode createChildNode(DataNode parent) throws F1Exception {
		// The parent is returned unchanged whenever a dialog is canceled or nothing is created, so
		// the caller reselects the same node.
		DataNode child = parent;
		DataNodeType parentType = parent.getType();

		if (parentType == DataNodeType.ODBC_FOLDER || parentType == DataNodeType.SOURCES_FOLDER) {
			SourceDialog srcDlg;
			if (parentType == DataNodeType.ODBC_FOLDER) {
				// Optionally ask about local ODBC sources first.
				if (parentType == DataNodeType.ODBC_FOLDER
						&& DataManagerDlg.getSettings().isShowOdbcWarning()) {
					// The book lock is held only while the prompt is shown and is released before
					// the source dialog opens.
					getJBook().getLock();
					try {
						int result;
						result = OptionDialogs.showOptionDialog(this, getJBook().getAdapter(), getResourceString(1073742036),
								3);
						// Answer 0 stops the add entirely. Answer 2 turns the check off for later
						// adds and then goes on to the ODBC dialog.
						if (result == 0)
							return parent;
						if (result == 2) {
							DataManagerDlg.getSettings().setShowOdbcWarning(false);
						}
					} finally {
						getJBook().releaseLock();
					}
				}
				srcDlg = new OdbcSourceDialog(dialog, getJBook(), null);
			} else {
				srcDlg = new JdbcSourceDialog(dialog, getJBook(), null);
			}
			srcDlg.setHelpId(helpId);
			srcDlg.show();
			Source source = srcDlg.getSource();
			if (source != null)
				child = addDataNode(parentType, parent, source, null, null);
		} else if (parentType == DataNodeType.FILE_FOLDER) {
			FileSourceDialog newDialog = new FileSourceDialog(dialog,
					getJBook(), null);
			newDialog.setHelpId(helpId);
			newDialog.show();
			Source source = newDialog.getSource();
			if (source != null)
				child = addDataNode(parentType, parent, source, null, null);
		} else if (parentType == DataNodeType.PLUGIN_FOLDER) {
			// Create a new plug-in source and edit it.
			DataSourceCollection collection = getJBook()
					.getDataSourceCollection();
			String prefix = getResourceString(1073741922);
			int count = 1;
			String name;
			// Numbering starts at 1 and the first unused name wins. If the prefix plus 1 and plus
			// 2 are taken, the prefix plus 3 is used.
			do {
				name = prefix + String.valueOf(count++);
			} while (collection.find(name) != null);
			try {
				PlugInSourceHolder holder = (PlugInSourceHolder) (collection
						.factory(name, 7, parent.getPlugIn()));
				PlugInSource plugInSource = holder.getPlugInSource();
				// A plug-in source is put into the collection before it is edited, so a canceled
				// edit must delete it again or an unnamed source stays behind.
				if (!plugInSource.edit(dialog, getJBook(), true))
					collection.delete(holder);
				else
					child = addDataNode(parentType, parent, holder, null, null);
			} catch (Exception e) {
			}
		} else if (parentType == DataNodeType.ODA_FOLDER) {
			// Create a new ODA connection
			OdaDataSourceConnection dsConnection = parent.getOdaConnection();
			OdaConnectionDialog newDialog = new OdaConnectionDialog(dialog,
					getJBook(), dsConnection);
			newDialog.show();
			if (!newDialog.wasCanceled()) {
				Source source = dsConnection.getDataSource();
				if (source != null)
					child = addDataNode(parentType, parent, source, null, null);
			}
		} else if (parentType == DataNodeType.DB_SOURCE) {
			DataQuery newQuery = createQuery(parent.getSource());
			if (newQuery != null)
				child = addDataNode(parentType, parent, null, newQuery, null);
		} else if (parentType == DataNodeType.ODA_SOURCE) {
			// Pick a datasource if more than one is defined
			String dataSourceName;
			OdaDataSourceConnection dsConnection = parent.getOdaConnection();

			List names = dsConnection.getDataSourceNames();
			// The chooser is shown only when there are several data source names; with exactly
			// one, that name is used without asking. A canceled chooser gives null and nothing is
			// created.
			if (names.size() > 1) {
				ListSelectDialog listSelectDialog = new ListSelectDialog(
						dialog, getJBook().getAdapter(), names, dsConnection
								.getDataSourceDisplayNames());
				listSelectDialog.show();
				dataSourceName = listSelectDialog.getResult();
			} else
				dataSourceName = (String) names.get(0);

			// Create a new ODA datasource
			if (dataSourceName != null) {
				OdaDataSourceDesigner designer = parent.createDesigner(dataSourceName);
				OdaDataSourceDialog newDialog = new OdaDataSourceDialog(dialog,
						getJBook(), designer);
				newDialog.show();
				if (!newDialog.wasCanceled()) {
					OdaDataSource newDs = designer.getDataSource2();
					if (newDs != null)
						child = addDataNode(parentType, parent, null, newDs,
								null);
				}
			}
		} else if (parentType == DataNodeType.FILE_SOURCE) {
			File datasource = (File) parent.getSource();

			// A file source that is not a file source itself gets a new data range instead of a
			// new query.
			if (datasource.isFileSource()) {
				FileQueryDialog fileQueryDlg;
				// File type 4 opens the structured file dialog and type 5 the XML dialog; every
				// other type opens the text file dialog.
				if (datasource.getDataHandlerType() == 4) {
					fileQueryDlg = new StructuredFileQueryDialog(dialog,
							getJBook(), parent.getSource(), null);
				} else if (datasource.getDataHandlerType() == 5) {
					fileQueryDlg = new XmlFileQueryDialog(dialog,
							getJBook(), parent.getSource(), null);
				} else {
					fileQueryDlg = new TextFileQueryDialog(dialog,
							getJBook(), parent.getSource(), null);
				}
				fileQueryDlg.show();
				DataQuery newQuery = fileQueryDlg.getQuery();
				if (newQuery != null)
					child = addDataNode(parentType, parent, null, newQuery, null);
			} else {
				DataRange newRange = createDataRange(parent.getSource(), null);
				if (newRange != null)
					child = addDataNode(parentType, parent, null, null, newRange);
			}
		} else if (parentType == DataNodeType.PLUGIN_SOURCE) {
			PlugInSourceHolder holder = (PlugInSourceHolder) parent.getSource();
			PlugInSource plugInSource = holder.getPlugInSource();
			// When the plug-in does not allow new queries, nothing happens and the parent is
			// returned.
			if (plugInSource.allowAddQuery()) {
				DataQueryCollection collection = holder
						.getDataQueryCollection();
				String prefix = getResourceString(1073741923);
				int count = 1;
				String name;
				do {
					name = prefix + String.valueOf(count++);
				} while (collection.find(name) != null);
				try {
					PlugInQueryHolder queryHolder = (PlugInQueryHolder) collection
							.factory(name);
					if (!queryHolder.getPlugInQuery().edit(dialog, getJBook(), true))
						collection.delete(queryHolder);
					else
						child = addDataNode(parentType, parent, null,
								queryHolder, null);
				} catch (Exception e) {
				}
			}
		} else if (parentType == DataNodeType.QUERY) {
			DataRange newRange = createDataRange(parent.getSource(), parent.getQuery());
			if (newRange != null)
				child = addDataNode(parentType, parent, null, null, newRange);
		} else {
			// Any node type not handled above only re-enables the add action and tells the
			// listeners.
			actionEnabled = true;
			listeners.fireEvent(selectionEvent);
		}
		return child;
	}

	/**
	 * Return true if the add action is available for the selected node.
	 */
	public boolean canEditSelection() {
		// The add action counts as available only while it is enabled, the panel is not read-only,
		// and the root or a file source is selected.
		return actionEnabled && !readOnly && (isRootSelected() || isFileSourceSelected());
	}

	/**
	 * Return true if the selected node can be edited.
	 */
	public boolean isEditEnabled() {
		return editEnabled;
	}

	/**
	 * Return true if a query can be added for the selected node.
	 */
	public boolean isAddQueryEnabled() {
		return addQueryEnabled;
	}

	/**
	 * Copy Stored Procedure parameters from <code>oldQuery</code> to <code>newQuery</code>.
	 * <p>Since SPQ parameter names start with a symbol name that includes the datasource name 
	 * and the query name (e.g. &lt;ds&gt;_&lt;qu&gt;_&lt;parm&gt;), the function has to change
	 * the names into symbols that match the new query.
	 * @param oldQuery
	 * 		The source query
	 * @param newQuery
	 * 		The query that receives the parameters from the source
	 */
	private void copyStoredProcParams(JdbcQuery oldQuery, JdbcQuery newQuery) {
		// Only stored procedure queries that have a procedure call carry parameters to copy;
		// otherwise the new query's parameters are left untouched.
		if (oldQuery == null || !oldQuery.isQueryStoredProcedure() || oldQuery.getProcedureCall() == null)
			return;
		
		DatabaseQueryParamCollection oldParms = oldQuery.getParameterCollection();
		DatabaseQueryParamCollection newParms = newQuery.getParameterCollection();
		// The new query's parameters are cleared before any are copied, so they match the copied
		// ones rather than adding to them.
		newParms.clear();		
		DatabaseQueryParameter[] olddbParms = oldParms.get();
		if (olddbParms == null)
			return;

		// Get the prefix used for parameter symbols in the old query.
		// Typically this is <ds>_<qu>_.
		final String oldPrefix = CellData.toValidName(oldQuery.getWorkbook().getGroup(), 
							oldQuery.getDataSource().getName() + "_" + oldQuery.getName()
							+ "_");
		final int oldPrefixLen = oldPrefix.length();
		// Get the prefix used for parameter symbols in the new query.
		// Typically this is <ds>_<qu>_.
		final String newPrefix = CellData.toValidName(newQuery.getWorkbook().getGroup(), 
				newQuery.getDataSource().getName() + "_" + newQuery.getName()
				+ "_");
		// Loop over all the parameters
		for (int i = 0; i < olddbParms.length; i++) {
			if (olddbParms[i].isInputParameter()) {
				String symbol = olddbParms[i].getName();
				// The last occurrence of the old prefix is replaced, so any text before it stays.
				// For example, if the old prefix is ds_q1_ and the new one is ds_q2_, the symbol
				// ds_q1_id becomes ds_q2_id.
				int startParm = symbol.lastIndexOf(oldPrefix);
				// Input parameters whose symbol lacks the old prefix are not copied.
				if (startParm >= 0) {
					String newSymbol = symbol.substring(0, startParm) + newPrefix 
										+ symbol.substring(startParm + oldPrefixLen);
					try {
						newParms.addInputParameter(olddbParms[i].getIndex(), 
												olddbParms[i].getType(), 
												olddbParms[i].getValue(), 
												newSymbol);
					}
					catch (Throwable T) {
						// squash
					}
				}
			}
		}		
	}
	
	/**
	 * Create a query for the parameter datasource.
	 */
	private DataQuery createQuery(Source parentDataSource) {
		DataQuery newQuery = null;
		DataQueryCollection queries = parentDataSource.getDataQueryCollection();
		QueryPickerDialog queryPickerDialog = null;
		int result = -1;

		// The picker runs under its own lock, which is released before the query is created, so a
		// cancel returns early without holding the lock.
		this.getJBook().getLock();

    	try
    	{
	        queryPickerDialog = new QueryPickerDialog(dialog, queries);
	        queryPickerDialog.show();
	
	        result = queryPickerDialog.getChoice();
		}
    	catch (Throwable e)
    	{
    	}
    	
		finally
		{
			this.getJBook().releaseLock();
		}

		// A negative choice means the picker was canceled or failed.
		if (result < 0) {
			return null;
		}

		// Synchronize all code that modifies the book.
		this.getJBook().getLock();
    	try
    	{	

			if (parentDataSource != null && queries != null) {
				// Factory a query and edit it. If the edit is canceled the
				// query is deleted again.
				int count = 1;
				String prefix = getResourceString(1073741901);
				String newQueryName;
				do {
					newQueryName = prefix + String.valueOf(count++);
				} while (queries.find(newQueryName) != null);

				
			    try {
			        newQuery = queries.factory(newQueryName);
	
					// Populate from another query
					if (result == 2) {
						String fullQueryName = queryPickerDialog.getSelectedQueryName();
						// Copy the query to the new query we just created
						newQuery.copy(parentDataSource.getDataQueryCollection()
								.find(fullQueryName), this.getJBook().getBook().getCopyInfo());
						newQuery.setName(newQueryName);
						if (newQuery instanceof JdbcQuery && 
								((JdbcQuery)newQuery).isQueryStoredProcedure()) {
							// A copied stored procedure call is cleared, and the parameters are
							// then re-created with symbols renamed for the new query.
							if (((JdbcQuery) newQuery).getProcedureCall() != null) {
								((JdbcQuery) newQuery).setQuery(null, true);
							}
							// Now copy over the parameters symbols
							DataQuery copyQuery = parentDataSource.getDataQueryCollection().find(fullQueryName);
							copyStoredProcParams((JdbcQuery)copyQuery, (JdbcQuery)newQuery);
						}
					} else {
						newQuery.setDataHandlerType(0);
						newQuery.setIntermediateXmlOption("SchemaVersion", "930");
						newQuery.setIntermediateXmlOption("EncodeFloatingPoint", "true");
						newQuery.setIntermediateXmlOption("IncludeValueAttribute", "false");		
						((JdbcQuery) newQuery).setQuery("", result == 1);
					}
			    } catch (Exception e) {
			    	newQuery = null;
			    } 
			    
			    // Edit the query
				if (newQuery != null && !editQuery((JdbcQuery) newQuery, result == 2)) {
					queries.delete(newQuery);
					newQuery = null;
				}
			}
    	}
		finally
		{
			this.getJBook().releaseLock();
		}

		return newQuery;
	}

	private DataRange createDataRange(Source parentSource, DataQuery parentQuery)
	{
		DataRange newRange = null;
		this.getJBook().getLock();

		try {
			DataRangeCollection rangeCollection = ((SheetImpl) (this
					.getJBook().getBook().getSheet(this.getJBook().getSheet())))
					.getDataRangeCollection();

			if (rangeCollection != null) {
				String newRangeName = DataManagerDlg.getNewRangeName(
						rangeCollection, parentQuery, getResourceString(1073741924));

				boolean isPlainRange = false;
				String schemaVersion = "";
				int handlerType;
				if (parentQuery != null) {
					schemaVersion = parentQuery.getIntermediateXmlOption("SchemaVersion");
					handlerType = parentQuery.getDataHandlerType();
				} else {
					handlerType = parentSource.getDataHandlerType();
				}
				// Queries with schema version 900 or 901, or with data handler type 3, get a plain
				// data range instead of a report range.
				if (schemaVersion.equals("900") || schemaVersion.equals("901")
						|| (handlerType == 3)) {
					isPlainRange = true;
				}

				CellRange selectedRange = rangeCollection
						.toCellRange(this.getJBook().getSingleSelectedRange());

				// When the plain range flag is set a plain range is made, and otherwise a report
				// range is made; the default editor later tells the two apart with isReportRange().
				if (isPlainRange) {
					newRange = rangeCollection.factory(newRangeName, selectedRange.getRow1(),
								selectedRange.getCol1(), selectedRange.getRow2(),
								selectedRange.getCol2());
				} else {
					newRange = rangeCollection.createReportRange(
							newRangeName, selectedRange.getRow1(), selectedRange
									.getCol1(), selectedRange.getRow2(), selectedRange.getCol2());
					newRange.setCellFormattingMode((short) 5);
				}
				// Columns are not resized on each refresh but are auto-sized once after the first
				// one.
				newRange.setAdjustColWidth(false);
				newRange.setResetAutoColumnWidthsAfterFirstRefresh(true);
				
				if (parentQuery == null) {
					// Use the first query of the source
					parentQuery = ((SourceImpl)parentSource).getFirstDataQuery(true);
				}
				rangeCollection.setDataQuery(newRange, parentQuery);

				DataRange oldRange = newRange;
				// editRange returns null when canceled, and may return a different range than the
				// one passed in.
				newRange = editRange(newRange, true);

				if (newRange == null) {
					try {
						// The index check is there because the editor may already have deleted the
						// range.
						if (rangeCollection.indexOf(oldRange) >= 0)
							rangeCollection.delete(oldRange);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			newRange = null;
			// Any failure gives a null range and a single reported error.
			this.owner.reportError(new Throwable(getResourceString(1073742032)));
		}
		
		finally {
			this.getJBook().releaseLock();
		}

		return newRange;
	}

	protected void removeQueryRanges(DataQuery query) throws F1Exception {
		DataRange[] ranges = query.getDataRanges();
		if (ranges != null) {
			for (int i = 0; i < ranges.length; i++) {
				ranges[i].getSheet().getDataRangeCollection()
						.delete(ranges[i]);
				getTreeModel().removeNode(findRangeNodeInRoot(ranges[i]));
			}
		}
	}

	private boolean editQuery(JdbcQuery query, boolean popFromQuery) {
		if (query == null)
			return false;

		boolean edited;
		this.getJBook().getLock();

		try
		{
			ColumnProvider.validate((JDBC)query.getDataSource());

			ReportContext contextDlg = new ReportContext(this.getJBook(),
					query, popFromQuery);

			contextDlg.show();

			edited = !contextDlg.wasCanceled();
		} catch (Throwable b) {
			this.owner.reportError(b);
			edited = false;
		}
		
		finally
		{
			this.getJBook().releaseLock();
		}

		return edited;
	}

	/**
	 * Edit an existing range.
	 */
	private DataRange editRange(DataRange range, boolean isNewRange) {
		if (range != null) {

			this.getJBook().getLock();
			
			try {
				DataQuery query = range.getQuery();
				// A null range editor means the query has no plug-in editor, so the default dialog
				// is used.
				PlugInRangeEditor rangeEditor = query.getRangeEditor(range);
				boolean useDefaultEditor = false;
				
				if (rangeEditor == null) {
					useDefaultEditor = true;
				} else {
					int result = runRangeEditor(rangeEditor, isNewRange);
					// Bit 2 of the result asks for the default range dialog
					useDefaultEditor = (result & 2) != 0;
					// A result of 0 means the plug-in editor was canceled, and then only bit 2 can
					// still bring up the default dialog, with a null range.
					if (result == 0) {
						range = null;
					} else {
						range = rangeEditor.getDataRange();
					}
				}
	
				if (useDefaultEditor) {
					// For a new report range the draft range is deleted, and the report range
					// dialog then creates its own range from the query.
					if (range.isReportRange()) {
						if (isNewRange)
						{
							range.getSheet().getDataRangeCollection().delete(range);
							range = null;
						}
						
						ReportRangeDlg reportRangeDlg = new ReportRangeDlg(
								this.dialog, this.getJBook(), query, (ReportRange) range);
						reportRangeDlg.setHelpId(helpId);
						reportRangeDlg.show();
						if (reportRangeDlg.wasCanceled())
							range = null;
						else
							range = reportRangeDlg.syncSelection();
					} else {
						DataRangeDlg dataRangeDlg = new DataRangeDlg(this.dialog,
								this.getJBook(), range, isNewRange);
						dataRangeDlg.setHelpId(helpId);
						dataRangeDlg.show();
						if (dataRangeDlg.wasCanceled())
							range = null;
						else
							range = dataRangeDlg.syncSelection();
					}
				}
			} catch (F1Exception e) {
				// ignore
			} finally {
				this.getJBook().releaseLock();
			}
		}
		return range;
	}
	
	private int runRangeEditor(
		PlugInRangeEditor rangeEditor, boolean isNewRange)
	{
		// With no range to edit, 2 is returned, which asks the caller for the default dialog.
		int result = 2;
		
		DataRange range = rangeEditor == null
			? null : rangeEditor.getDataRange();
		if (range == null)
			return result;

		this.getJBook().getLock();
		
		try
		{
			result = rangeEditor.edit(this.dialog, this.getJBook(), isNewRange);
			
			// If the user didnt cancel
			if (isNewRange && (result != 0)
					&& (result & 2) == 0)
			{
				if (range.isReportRange())
				{					
					((ReportRange) range).getXSLTDocument()
						.setSourceType((short) 3);
					((ReportRange)range).setPopulateOnOpen(false);
				}
			}
		}
		catch (F1PlugInException e)
		{
		}
		
		finally
		{
			this.getJBook().releaseLock();
		}
		
		return result;
	}

	/**
	 * Edit the node.
	 */
	private void editNode(DataNode node) {
		DataNodeType nodeType = node.getType();

		if (nodeType == DataNodeType.FILE_SOURCE
				|| nodeType == DataNodeType.DB_SOURCE) {
			SourceDialog sourceDialog = null;
			boolean isOdbc = false;
			Source source = node.getSource();
			// Source type 0 is JDBC, where the ODBC flag chooses the dialog; every other source
			// type opens the file source dialog.
			if (source.getType() == 0) {
				if (((JDBC) source).isODBC()) {
					sourceDialog = new OdbcSourceDialog(dialog, getJBook(), source);
					isOdbc = true;
				} else
					sourceDialog = new JdbcSourceDialog(dialog, getJBook(), source);
			} else
				sourceDialog = new FileSourceDialog(dialog, getJBook(), source);
			sourceDialog.show();
			if (!sourceDialog.wasCanceled()) {
				// A finished ODBC source becomes a JDBC source, so its node is rebuilt under the
				// sources folder and opened for editing again.
				if (isOdbc && ((OdbcSourceDialog) sourceDialog).isFinished()) {
					((JDBC) source).setODBC(false);
					getTreeModel().removeNode(node);
					node = addDataNode(DataNodeType.SOURCES_FOLDER, getSourcesFolderNode(),
							source, null, null);
					editNode(node);
					selectNode(node);
				} else
					updateNodeName(node, source.getName());
			}
		} else if (nodeType == DataNodeType.ODA_SOURCE) {
			// Edit the ODA connection
			OdaDataSourceConnection dsConnection = node.getOdaConnection();
			OdaConnectionDialog newDialog = new OdaConnectionDialog(dialog,
					getJBook(), dsConnection);
			newDialog.show();
			if (!newDialog.wasCanceled()) {
				updateNodeName(node, dsConnection.getName2());
			}
		} else if (nodeType == DataNodeType.PLUGIN_SOURCE) {
			PlugInSourceHolder holder = (PlugInSourceHolder) node.getSource();
			PlugInSource plugInSource = holder.getPlugInSource();
			if (plugInSource.edit(dialog, getJBook(), false))
				updateNodeName(node, holder.getName());
		} else if (nodeType == DataNodeType.QUERY) {

			// Data source type 2 is file, 7 is plug-in and 3 is ODA. Every other type is edited as
			// a JDBC query.
			if (node.getQuery().getDataSource().getType() == 2) {
				FileQueryDialog fileQueryDlg;
				DataQuery query = node.getQuery();
				// Handler type 2 opens the text dialog and 5 the XML dialog, and everything else
				// opens the structured dialog. This mapping is not the same one used when a file
				// query is created.
				if (query.getDataHandlerType() == 2)
					fileQueryDlg = new TextFileQueryDialog(dialog, getJBook(),
							node.getParentNode().getSource(), query);
				else if (query.getDataHandlerType() == 5)
					fileQueryDlg = new XmlFileQueryDialog(dialog,
							getJBook(), node.getParentNode().getSource(), query);
				else
					fileQueryDlg = new StructuredFileQueryDialog(dialog,
							getJBook(), node.getParentNode().getSource(), query);
				fileQueryDlg.show();

				if (!fileQueryDlg.wasCanceled() && query != null) {
					updateRangeQueries(node);
					updateNodeName(node, query.getName());
				}
			} else if (node.getQuery().getDataSource().getType() == 7) {
				PlugInQueryHolder holder = (PlugInQueryHolder) node
						.getQuery();
				if (holder.getPlugInQuery().edit(dialog, getJBook(), false))
					updateNodeName(node, holder.getName());
			} else if (node.getQuery().getDataSource().getType() == 3) {
				OdaDataSourceDesigner source = node.getQueryDesigner();
				OdaDataSourceDialog newDialog = new OdaDataSourceDialog(dialog,
						getJBook(), source);
				newDialog.show();
				if (!newDialog.wasCanceled()) {
					updateNodeName(node, source.getDataSource2().getName());
				}
			} else if (editQuery((JdbcQuery) node.getQuery(), false)) {
				updateRangeQueries(node);
				updateNodeQuery(node, node.getQuery());
			}
		} else if (nodeType == DataNodeType.RANGE) {
			DataRange range = editRange(node.getRange(), false);
			if (range != null)
				updateNodeRange(node, range);
		}
	}

	private void refreshTree() {
		DataSourceTreeModel treeModel = getTreeModel();
		showNodePaths((DataNode) treeModel.getRoot(), treeModel);
	}

	private void showNodePaths(DataNode node, DataSourceTreeModel model) {
		// Only nodes marked visible are expanded, which restores the expansion state kept by the
		// listeners below.
		if (node.isVisibleInTree()) {
			TreePath path = new TreePath(model.getNodePath(node));
			tree.getTree().makeVisible(path);
		}
		Object children[] = node.getChildren();
		if (children != null)
			for (int i = 0; i < children.length; i++)
				showNodePaths((DataNode) (children[i]), model);
	}

	private DataNode findRangeNode(DataNode node, DataRange range) {
		// Ranges are matched by identity, and the first match found depth-first is returned.
		if (node.getRange() == range)
			return node;
		Object children[] = node.getChildren();
		if (children != null)
			for (int i = 0; i < children.length; i++) {
				DataNode found = findRangeNode((DataNode) (children[i]), range);
				if (found != null)
					return found;
			}
		return null;
	}

	private DataNode findRangeNodeInRoot(DataRange range) {
		return findRangeNode((DataNode) (getTreeModel().getRoot()), range);
	}

	private DataNode findQueryNode(DataNode node, DataQuery query) {
		if (node.getQuery() == query)
			return node;
		Object children[] = node.getChildren();
		if (children != null)
			for (int i = 0; i < children.length; i++) {
				DataNode found = findQueryNode((DataNode) (children[i]), query);
				if (found != null)
					return found;
			}
		return null;
	}

	private DataNode selectQueryNode(DataQuery query) {
		return findQueryNode((DataNode) (getTreeModel().getRoot()), query);
	}

	/**
	 * Returns the bookModel.
	 */
	private BookModel getBookModel() {
		return bookModel;
	}

	private DataNode getDefaultNode() {
		DataNode root = (DataNode) (getTreeModel().getRoot());
		Object[] children = root.getChildren();
		// The first child of the root is preferred, falling back to the root when there are no
		// children.
		if (children != null && children.length > 0)
			root = (DataNode) children[0];
		return root;
	}

	private JBook getJBook() {
		return (JBook) getBookModel();
	}

	private DataNode getSourcesFolderNode() {
		DataNode root = (DataNode) (getTreeModel().getRoot());
		Object children[] = root.getChildren();
		if (children != null)
			for (int i = 0; i < children.length; i++) {
				DataNode child = (DataNode) (children[i]);
				if (child.getType() == DataNodeType.SOURCES_FOLDER)
					return child;
			}
		return null;
	}

	private DataSourceTreeModel getTreeModel() {
		return (DataSourceTreeModel) (tree.getTreeTableModel());
	}

	/**
	 * Return the plug-in data source definitions.
	 */
	private DataPlugIn[] getPlugInSourceTypes3() {
		return getBookModel().getDataSourceCollection()
				.getPlugInSourceTypes();
	}

	/**
	 * Return the value of the resource string identified by the parameter.
	 * 
	 */
	private String getResourceString(int id) {
		return resources.getString(id);
	}

	/**
	 * Return True if the selected node is a data source that refers to a file.
	 */
	public boolean isFileSourceSelected() {
		return fileSourceSelected;
	}

	/**
	 * Return True if the selected node is a data source that refers to a
	 * database.
	 */
	public boolean isDbSourceSelected() {
		return dbSourceSelected;
	}

	/**
	 * Return True if the selected node is the root of the tree.
	 */
	public boolean isRootSelected() {
		return rootSelected;
	}

	private void collapseNodes(DataNode node, DataSourceTreeModel model) {
		Object children[] = node.getChildren();
		if (children != null)
			for (int i = 0; i < children.length; i++) {
				((DataNode) (children[i])).setVisibleInTree(false);
				collapseNodes((DataNode) (children[i]), model);
			}
	}

	/**
	 * Show the selected query and scroll it into view.
	 */
	public void showQuery(DataQuery dataQuery) {
		// Selection mode 0 is single selection, and row 0 is selected before the listeners are
		// attached.
		tree.getSelectionModel().setSelectionMode(0);
		tree.getSelectionModel().setSelectionInterval(0, 0);

		refreshTree();
		// The listeners are attached here and not in the constructor, so each call adds them
		// again.
		tree.getTree().addTreeSelectionListener(this);
		tree.getTree().addTreeExpansionListener(this);
		tree.requestDefaultFocus();
		DataNode newNode = getDefaultNode();
		if (dataQuery != null) {
			DataNode queryNode = selectQueryNode(dataQuery);
			if (queryNode != null)
				newNode = queryNode;
		}
		selectNode(newNode);
	}

	/**
	 * Show the root node and scroll it into view.
	 */
	public void showRoot() {
		showQuery((DataQuery) null);
	}

	/**
	 * Load the available plug-ins.
	 * 
	 * @param book
	 *            The BookModel for the spreadsheet that has the data sources
	 */
	private void loadPlugIns(JBook book) {
		// Plug-ins are loaded from the extensions folder under the working directory and added to
		// the book's collection.
		DataPlugIn[] typeList = PlugInLoader.loadPlugins(new java.io.File(System
				.getProperty("user.dir"), "extensions"));

		for (int i = 0; i < typeList.length; i++) {
			book.getDataSourceCollection().addPlugInSourceType(typeList[i]);
		}
	}

	/**
	 * Return the selected node, null if none selected.
	 */
	public DataNode getSelectedNode() {
		DataNode node = null;
		TreePath path = tree.getTree().getSelectionModel()
				.getLeadSelectionPath();
		if (path != null)
			node = (DataNode) (path.getLastPathComponent());
		return node;
	}

	/**
	 * Create a child node of the selected node in the tree. We only do this if
	 * something is actually selected.
	 */
	public void createChildOfSelected() throws F1Exception {
		TreePath path = tree.getTree().getSelectionModel()
				.getLeadSelectionPath();
		if (path != null) {
			DataNode node = createChildNode((DataNode) (path
					.getLastPathComponent()));
			selectNode(node);
		}
	}

	/**
	 * Edit the selected node in the tree. We only do this if something is
	 * actually selected.
	 */
	public void editSelectedNode() {
		TreePath path = tree.getTree().getSelectionModel()
				.getLeadSelectionPath();
		if (path != null) {
			DataNode node = (DataNode) path.getLastPathComponent();
			editNode(node);
			selectNode(node);
		}
	}

	/**
	 * Remove the selected node in the tree. We only do this if something is
	 * actually selected.
	 */
	public void deleteSelectedNode() {
		TreePath path = tree.getTree().getSelectionModel()
				.getLeadSelectionPath();
		if (path != null) {
			DataNode node = deleteNode((DataNode) (path
					.getLastPathComponent()));
			selectNode(node);
		}
	}

	/**
	 * Delete the parameter data node after the user confirmed it.
	 */
	private DataNode deleteNode(DataNode node) {
		DataNode result = node;

		this.getBookModel().getLock();

		try {
			TextBuffer messageBuffer = new TextBuffer(
					getResourceString(1073741891));
			DataNodeType nodeType = node.getType();
			// Only source, query and range nodes can be deleted; for folders and the root nothing
			// happens and the node itself is returned.
			boolean delete = nodeType.isSource()
					|| nodeType.isQuery()
					|| nodeType.isRange();

			if (delete) {
				messageBuffer
						.appendString(getResourceString(nodeType
								.isSource() ? 1073741887
								: nodeType.isQuery() ? 1073741885
										: 1073741886));
				messageBuffer.appendChar(' ');
				messageBuffer.appendChar('\'');
				messageBuffer.appendString(node.toString());
				messageBuffer.appendChar('\'');
				messageBuffer.appendChar('?');
				// Answer 0 confirms the delete. Afterwards the parent becomes the selection.
				if (0 == Dialogs.showConfirmDialog(this, messageBuffer
						.toString(), this.getBookModel().getApplicationName(), 0,
						3)) {
					modified = true;
					DataSourceTreeModel model = getTreeModel();
					result = node.getParentNode();
					if (nodeType.isSource()) {
						// delete the data ranges of the source's queries
						DataQuery[] queries = node.getSource()
								.getDataQueryCollection().get();
						if (queries != null)
							for (int i = 0; i < queries.length; i++) {
								// The ranges of every query are removed before the source itself,
								// so no range keeps pointing at a deleted query.
								removeQueryRanges(queries[i]);
							}
						// Delete the source
						this.getBookModel().getBook()
								.getDataSourceCollection().delete(
										node.getSource());
						model.removeNode(node);
					} else if (nodeType.isQuery()) {
						// delete the query
						DataQuery query = node.getQuery();
						removeQueryRanges(query);
						query.getDataSource().getDataQueryCollection().delete(
								query);
						model.removeNode(node);
					} else {
						DataRange range = node.getRange();
	
						// The range is unbound from its query and source before it is deleted.
						range.getSheet().getDataRangeCollection().setDataQuery(
								range, null);
						range.getSheet().getDataRangeCollection().setDataSource(
								range, null);
						range.getSheet().getDataRangeCollection().delete(range);
						model.removeNode(node);
					}
				}
			}
		} catch (Throwable e) {
			this.owner.reportError(e);
			// prevent further logic.
			return result;
		} finally {
			this.getBookModel().releaseLock();
		}
		return result;
	}

	/**
	 * Size the columns of the tree.
	 */
	protected void sizeColumns() {
		TableCellRenderer cellRenderer = new DefaultTableCellRenderer();
		DataSourceTreeModel treeModel = getTreeModel();
		TableColumn sourcesColumn = tree.getColumn(treeModel
				.getColumnIdentifier(0));
		TableColumn datatypeColumn = tree.getColumn(treeModel
				.getColumnIdentifier(1));
		TableColumn typeColumn = tree.getColumn(treeModel
				.getColumnIdentifier(2));
		String columnText1 = getResourceString(1073741883);
		Component comp = cellRenderer.getTableCellRendererComponent(
				tree, columnText1, false, false, 0, 0);
		// Both widths are based on the first column's header text: 2.5 times it for the sources
		// column and 1.2 times it for the data type column.
		int width1 = (int) (2.5 * comp.getPreferredSize().width);
		int width2 = (int) (1.2 * comp.getPreferredSize().width);

		// Try to make the column fit
		sourcesColumn.setPreferredWidth(width1);
		sourcesColumn.setMinWidth(width1);

		datatypeColumn.setMinWidth(width2);

		// Size the last column to make the table fill horizontally
		width1 = tree.getWidth() - width1 - width2 - 1;
		typeColumn.setMinWidth(width1);
		tree.sizeColumnsToFit(0);
		tree.setAutoResizeMode(0);
	}

	/**
	 * Select and make visible the tree node.
	 */
	private void selectNode(DataNode node) {
		Vector array = new Vector();

		// The path is built from the root down by walking up the parent links.
		while (node != null) {
			array.insertElementAt(node, 0);
			node = node.getParentNode();
		}

		Object treePath[] = new Object[array.size()];
		for (int i = 0; i < array.size(); i++)
			treePath[i] = array.elementAt(i);

		tree.requestFocus();

		TreePath path = new TreePath(treePath);
		int row = tree.getTree().getRowForPath(path);
		// The table row is selected first and then the tree path, so the two selection models
		// agree.
		tree.getSelectionModel().setSelectionInterval(row, row);
		tree.getTree().setSelectionPath(path);
	}

	/**
	 * The specified node represents a query. Synchronize the ranges that use
	 * the query with the query in the specified node.
	 */
	private void updateRangeQueries(DataNode node) {
		this.getBookModel().getLock();
		
		try {

			DataRange[] ranges = node.getDataRanges();
			for (int i = 0; i < ranges.length; i++)
			{
				DataRangeImpl range = (DataRangeImpl)ranges[i];
				range.updateQuery(node.getQuery());
			}
		} catch (F1Exception e) {
		}
		
		finally {
			this.getBookModel().releaseLock();
		}
	}

	/**
	 * The name of the node's data object has changed. Update the tree.
	 */
	private void updateNodeName(DataNode node, String newName) {
		modified = true;
		DataSourceTreeModel model = getTreeModel();

		model.renameNode(node, newName);
	}

	/**
	 * The query in the specified node has been edited. Update the node.
	 */
	private void updateNodeQuery(DataNode node, DataQuery query) {
		modified = true;
		DataSourceTreeModel model = getTreeModel();

		model.setNodeQuery(node, query);
	}

	/**
	 * The range in the specified node has been edited. Update the node.
	 */
	private void updateNodeRange(DataNode node, DataRange range) {
		modified = true;
		DataSourceTreeModel model = getTreeModel();

		model.setNodeRange(node, range);
	}

	public void valueChanged(TreeSelectionEvent e) {
		// All flags are reset first, so a cleared selection leaves every action disabled.
		actionEnabled = false;
		editEnabled = false;
		addQueryEnabled = false;
		fileSourceSelected = false;
		dbSourceSelected = false;
		rootSelected = false;

		TreePath path = e.getNewLeadSelectionPath();
		if (path != null) {
			DataNode node = (DataNode) (path.getLastPathComponent());
			DataNodeType nodeType = node.getType();

			if (nodeType.isRoot()) {
				actionEnabled = true;
				rootSelected = true;
			} else if (nodeType.isSource()) {
				actionEnabled = true;
				editEnabled = true;
				addQueryEnabled = true;

				if (node.getSource().isFileSource())
					fileSourceSelected = true;
				else
					dbSourceSelected = true;

				// Type 7 is a plug-in source, where the plug-in decides whether the add action is
				// allowed.
				if (node.getSource().getType() == 7) {
					actionEnabled = ((PlugInSourceHolder) (node.getSource()))
							.getPlugInSource().allowAddQuery();
				}
			} else if (nodeType.isQuery()) {
				dbSourceSelected = true;
				actionEnabled = true;

				if (node.getQuery().getDataSource().getType() == 7) {
					PlugInSource plugInSource = ((PlugInSourceHolder) (node.getQuery()
							.getDataSource())).getPlugInSource();
					editEnabled = plugInSource.allowEditQuery();
					addQueryEnabled = plugInSource.allowAddQuery();
				} else {
					editEnabled = true;
					addQueryEnabled = true;
				}
			} else { // range
				editEnabled = true;
				addQueryEnabled = true;
			}
		}

		try {
			listeners.fireEvent(selectionEvent);
		} catch (F1Exception exception) {
			// squash
		}
	}

	public void treeCollapsed(TreeExpansionEvent e) {
		// Collapsing marks every descendant as hidden, so refreshTree will not expand them again.
		collapseNodes((DataNode) (e.getPath().getLastPathComponent()),
				getTreeModel());
	}

	public void treeExpanded(TreeExpansionEvent e) {
		// Expanding marks only the direct children as visible, and deeper levels keep whatever
		// state they had.
		Object children[] = ((DataNode) (e.getPath().getLastPathComponent()))
				.getChildren();
		if (children != null)
			for (int i = 0; i < children.length; i++) {
				((DataNode) (children[i])).setVisibleInTree(true);
			}
	}
}
