package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.QueryDefinition;
import com.f1j.data.jdbc.QueryField;
import com.f1j.data.jdbc.Relationship;
import com.f1j.data.jdbc.Table;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.AcceleratorMap;
import com.f1j.swing.tools.CommandState;
import com.f1j.swing.tools.CommandTarget;
import com.f1j.swing.tools.StatefulToolBar;
import com.f1j.swing.tools.MenuBuilder;
import com.quavivan.util.F1Exception;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The panel used for laying out the report relationships.
 */
public class ReportPanel extends DataBrowser implements CommandTarget
                                                 , ReportListener, TableListener
{

// ====================================================== Member Variables
   private boolean flagged = false;

   private final JBook                book;
   private final ColumnPanel          columnPanel;
   private final TableScrollPane      scrollPane;
   private final JSplitPane           splitPane;
   // Clears the selected link when a table frame is activated
   private final InternalFrameAdapter frameListener = new InternalFrameAdapter()
   {
      private final ReportPanel panel = ReportPanel.this;

      public void internalFrameActivated(InternalFrameEvent e)
      {
         panel.scrollPane.setSelectedLink(null);
         panel.repaint();
      }
   };

   // The current relation selection
   private RelationSelection selection;

   // The index of the selected column
   private int columnIndex;


   private final Resources resources;

   // The panel toolbar
   private final StatefulToolBar toolBar;
   private final ReportSession session;

   // When set, the table dialog is shown if no table is shown
   private boolean pendingLayout = false;

   private int selectedTableIndex = 0;

   private final TableEventSource tableEvents = new TableEventSource(this);
   private final ReportOwner owner;
   private final QueryDefinition query;
   private final Vector savedBounds = new Vector();

// ======================================================= Public Methods
   /**
    * Creates the panel and shows the tables of the session's query.
    */
   public ReportPanel(JBook book, ReportSession session, ReportOwner owner)
   {
      this.book    = book;
      this.owner   = owner;
      this.session = session;
      // The query is read from the session once; every later lookup in this panel goes through
      // this same definition.
      this.query   = this.session.getQueryDefinition();
      resources    = Resources.lockAndGetResources(this.book.getBook()
                                                       .getGroup());

      // Create the split pane
      splitPane = new JSplitPane();

      // Create the panel for displaying the relationship boxes
      scrollPane = new TableScrollPane(this);
      splitPane.setLeftComponent(scrollPane);

      // Create the Columns panel
      columnPanel = new ColumnPanel(this.session, this);
      splitPane.setRightComponent(columnPanel);

      splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      splitPane.setContinuousLayout(true);

      // Create the tool bar
      toolBar = new MenuBuilder(this.book.getBook()
                          .getGroup(), resources).createToolBar(this, 1073741859);

      // Seeds the checked state of the keep-empty toggle from the query, so the tool bar shows it
      // before any command runs.
      flagged = query.isKeepEmpty();
      
      setLayout(new BorderLayout());

      add(toolBar, "North");
      add(splitPane, "Center");

      // The panel listens to its own table events, so showing or hiding a table refreshes the tool
      // bar.
      addTableListener(this);
      
      // Lay out the panel
      for (int ix = 0; ix < query.getTableCount(); ix++)
      {
         if (query.getTable(ix).isShown())
         {
            addTable(query.getTable(ix));
            pendingLayout = false;
         }
      }
      // Records each table's bounds after the frames are created, so the saved list reflects the
      // laid-out positions.
      saveTableBounds(query);


      // Links can only be built once the frames exist, because their endpoints come from the
      // frames.
      rebuildLinks();
      refreshToolBar();
   }

   public ReportContext getContext()
   {
     return owner.getReportContext();
   }

   public void onSelectionChanged(int tableIndex)
   {
      selectedTableIndex = tableIndex;
      refreshToolBar();
   }

   public void addTableListener(TableListener listener)
   {
      tableEvents.addListener(listener);
   }

   private void refreshToolBar()
   {
      // The tool bar is still null while the constructor runs addTable, which fires table events
      // that reach this method.
      if (toolBar != null)
         toolBar.updateComponents();
   }

   /**
    * Resets the divider between the top (tables) and the bottom
    * (column selection) panels.
    */
   void resetDivider()
   {
      splitPane.setDividerLocation(200);
   }

   /**
    * If the pending flag is set and no table is shown, shows the table
    * selection dialog.
    */
   void checkPendingLayout()
   {
      // The loop stops at the first shown table; the dialog opens only when none is shown, and the
      // flag is cleared either way.
      if (pendingLayout)
      {
        for (int ix = 0; ix < query.getTableCount() && pendingLayout; ix++)
          if (query.getTable(ix).isShown())
             pendingLayout = false;

        if (pendingLayout)
        {
            showTableDialog();
            pendingLayout = false;
        }
      }
   }

   /**
    * Sets the pending layout flag checked by checkPendingLayout.
    */
   void setPendingLayout(boolean pending)
   {
      pendingLayout = pending;
   }

   /**
    * Returns a copy of the system control highlight color.
    */
   public static Color controlHighlightColor()
   {
      // Builds a new Color from the RGB value, so callers get a plain color rather than the system
      // color object.
      return new Color(SystemColor.controlHighlight.getRGB());
   }

   // CommandTarget: the tool bar's commands run and are updated through executeCommand and
   // updateCommandState, under the book's lock.

   public void beginCommand(int depth)
   {
      book.getLock();
   }

   public void endCommand(int depth)
   {
      book.releaseLock();
   }

   public int getCommandStyle(int id)
   {
      return 0;
   }

   public boolean execute(int command, int index, Component source)
   {
      return executeCommand(command, index, source);
   }

   public boolean updateState(CommandState state, Component item)
   {
      return updateCommandState(state, item);
   }

   public int getCommandIndex(int index)
   {
      return 0;
   }

   public AcceleratorMap getAccelerators()
   {
      return null;
   }

   // ==================================================== Public Methods
   /**
    * @return The book this report is associated with
    */
   public JBook getBook()
   {
      return book;
   }

   /**
    * Gets this panel's query definition.
    *
    */
   public QueryDefinition getQueryDefinition()
   {
      return query;
   }

   /**
    * Gets this panel's column selection.
    *
    */
   public ColumnSelection getColumnSelection()
   {
      return columnPanel.getColumnSelection();
   }

   /**
    * Selects a column in this panel's column selection.
    *
    */
   public void selectColumn(Column column) throws F1Exception
   {
      columnPanel.getColumnSelection().toggleColumn(column.getIndex());
   }

   /**
    * Shows a new table in the QueryDefinition
    * and the layout display, but does not
    * automatically join relationships
    */
   private void addTable(Table table)
   {
      showTable(table, false, false);
   }

   public void showTable(Table table, boolean join, boolean newAlias)
   {
      Table shownTable;
      // A table that is already shown gets a second copy under the name "<name>_<id>", with the id
      // taken from acquire(); otherwise the table itself is reused.
      if (table.isShown() && newAlias)
      {
         int id = table.acquire();
         String name = table.getName()+"_"+id;
         shownTable = query.addAliasedTable(table, name);
      }
      else
         shownTable = table;

      // The location is stored on the table found by name in the query, not on the argument, so an
      // aliased copy keeps its own bounds.
      query.findTable(shownTable.getName()).setLocation(createFrame(shownTable));

      // autoJoinTable runs only when join is set; links are rebuilt only when it reports a change.
      if (join && query.autoJoinTable(shownTable))
      {
         rebuildLinks();
         scrollPane.repaint();
      }

      try
      {
         // The event carries the table that was passed in, not the alias; listener failures are
         // ignored.
         tableEvents.fireShown(table);
      }
      catch (F1Exception ex) {}
   }

   public void setCommandIndex(int index)
   {
   }

   public void setActiveIndex(int index)
   {
   }

   /**
    * Creates a frame for the table and returns its bounds.
    */
   private Rectangle createFrame(Table table)
   {
      TableFrame tableFrame = new TableFrame(scrollPane, table,
                                             scrollPane.getContentWidth());
      tableFrame.setVisible(true);
      // Activating any table frame clears the selected link, so a frame and a link are not
      // selected at the same time.
      tableFrame.addInternalFrameListener(this.frameListener);

      scrollPane.addFrame(tableFrame);
      try
      {
         // A vetoed selection is ignored; the frame still stays in the pane.
         tableFrame.setSelected(true);
      }
      catch (PropertyVetoException e) {}

      return tableFrame.getBounds();
   }

   public void repaintTableFrame(Table aTable)
   {
     JInternalFrame tableFrame = scrollPane.findFrame(aTable);

     if (tableFrame != null)
     {
       tableFrame.repaint();
     }
   }

   /**
    * Executes the specified command.
    */
   public boolean executeCommand(int index, int param, Component requester)
   {
     try
     {
      // Every command is wrapped in one catch-all, so a failing command is dropped and still
      // reported as handled.
      switch (index)
      {
         case 1073741827:
            showTableDialog();
            break;
         case 1073741828:
            showColumnDialog();
            break;
         case 1073741829:
            // hanlde the qd for include empty tables
            if (flagged)
               columnPanel.disableKeepEmpty();
            else
               columnPanel.enableKeepEmpty();

            flagged = columnPanel.getColumnSelection().isKeepEmpty();
            break;
         case 1073741830:
            showIndexDialog();
            break;
         case 1073741831:
            // columnIndex is the value last cached by updateCommandState; -1 means no column is
            // selected.
            if (columnIndex > -1)
               columnPanel.getColumnSelection().toggleColumn(columnIndex);
            break;
         case 1073741833:
            // Depends on a selected link; updateCommandState enables this command only when one
            // exists.
            showRelationDialog(scrollPane.getSelectedLink().relationship); break;
         case 1073741834:
               {
                  Relationship relationship = scrollPane.getSelectedLink().relationship;
                  // Passes the selected link's relationship to the query, then rebuilds the links
                  // and drops the selection so no link points at the old state.
                  query.removeRelationship(relationship);
                  rebuildLinks();
                  scrollPane.clearSelectedLink();
                  scrollPane.repaint();
               }
            break;
         case 1073741835:
            // The cast assumes every frame in the pane is a TableFrame.
            removeTableFrame((TableFrame)scrollPane.getSelectedFrame());
            break;
         default:
            break;
      }
     }
     catch (Throwable t)
     {
     }
      return true;
   }

   public void showRelationDialog(Relationship relation)
   {
      try
      {
         new RelationDialog(book, this, relation).show();
         rebuildLinks();
         scrollPane.repaint();
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Pops up the column dialog.
    */
   private void showColumnDialog()
   {
      try
      {
         new ColumnDialog(book, this).show();
         rebuildLinks();
         scrollPane.repaint();
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Pops up the index dialog.
    */
   private void showIndexDialog()
   {
      try
      {
         new IndexDialog(book, this).show();
      }
      catch (Exception e) {}
   }

   /**
    * Prompts the user to select a table to show.
    */
   private void showTableDialog()
   {
      try
      {
        new TableBrowserDialog(book, this).show();
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Updates the state of the given command.
    */
   public boolean updateCommandState(CommandState info, Component requester)
   {
     try
     {
      switch (info.id)
      {
         case 1073741827:
            info.enabled = true;
            info.visible = true;
            break;
         case 1073741828:
            // needs more than one shown table
            info.enabled = query.getShownTableCount() > 1;
            info.visible = true;
            break;
         case 1073741829:
            // always enable show empty tables
            info.enabled = true;
            info.visible = true; info.selected = flagged;
            break;
         case 1073741830:
            // Enabled only when the selected index is 2 or higher; indexes 0 and 1 leave it
            // disabled.
            info.enabled = selectedTableIndex > 1;
            info.visible = true;
            break;
         case 1073741831:
            // Caches the selected column index here; executeCommand uses it to toggle that column.
            columnIndex = getColumnSelection().getSelectedIndex();
            info.enabled = (columnIndex != -1);
            info.visible = info.enabled;
            break;
         case 1073741833:
            // Link commands are offered only while no column is selected in the column panel.
            info.enabled = (scrollPane.getSelectedLink() != null) &&
                       (getColumnSelection().getSelectedIndex() == -1);
            info.visible = info.enabled;
            break;
         case 1073741834:
            info.enabled = (scrollPane.getSelectedLink() != null) &&
                       (getColumnSelection().getSelectedIndex() == -1);
            info.visible = info.enabled;
            break;
         case 1073741835:
            info.enabled = (scrollPane.getSelectedFrame() != null) &&
                       (getColumnSelection().getSelectedIndex() == -1);
            info.visible = info.enabled;
            break;
         case 1073741859:
            info.enabled = true;
            info.visible = true;
            break;
         default:
            // Returning false marks a command this panel does not handle; every listed case
            // returns true.
            return false;
      }
   }
   catch (Throwable t) {}
      // true indicates that we've responded to the info
      return true;
   }

   /**
    * @return true if the column is in the column selection
    */
   boolean containsColumn(Column column)
   {
      return columnPanel.getColumnSelection().contains(column);
   }

   /**
    * Searches for a TableFrame that contains the table whose name equals the
    * name of the specified table param
    *
    * @param table the table to search for
    *
    * @return the TableFrame containing the specified table, null if not found
    */
   private TableFrame findTableFrame(Table table)
   {
      JInternalFrame[] frames = scrollPane.getFrames();

      if (frames != null)
      {
         TableFrame tableFrame;

         for (int ix = 0; ix < frames.length; ix++)
         {
            tableFrame = (TableFrame)frames[ix];
            // Matches frames by table name, so an alias is found only through its own name.
            if (table.getName().equals(tableFrame.getTable().getName()))
               return tableFrame;
         }
      }

      return null;
   }

   /**
    * Sets the current RelationSelection.
    *
    * @param selection the new selection
    */
   void setSelection(RelationSelection selection)
   {
      this.selection = selection;
   }

   /**
    * Returns the current RelationSelection.
    *
    * @return RelationSelection object.
    */
   RelationSelection getSelection()
   {
      return selection;
   }

   /**
    * Returns the Resources object, used by panel subcomponents to create
    * menus, button text, etc.
    *
    * @return the Resources object for this panel
    */
   Resources getResources()
   {
      return resources;
   }

   /**
    * Returns the String resource.
    *
    * @return String resource
    */
   String resourceString(int resourceId)
   {
      return resources.getString(resourceId);
   }

   /**
    * Deletes a TableFrame from the layout and rebuilds the remaining
    * RelationLinks.
    */
   void removeTableFrame(TableFrame frame)
   {
      // Detaches the activation listener first, so removing the frame cannot clear a link
      // selection.
      frame.removeInternalFrameListener(frameListener);

      removeTable(frame.getTable());
      scrollPane.removeFrame(frame);

      rebuildLinks();
      scrollPane.repaint();
   }

   private void removeTable(Table table)
   {
      // All -1 bounds mark the table as not laid out.
      table.setLocation(-1,-1,-1,-1);
      try
      {
         columnPanel.removeTableColumns(table);
         // Only type 2 tables are released and dropped from the query; other tables stay in it and
         // are only hidden.
         if (table.getType() == 2)
         {
            table.release();
            query.removeTable(table);
         }
         tableEvents.fireHidden(table);
      }
      catch (F1Exception ex) {}
   }

   /**
    * Creates the relationship links between the TableFrames in the
    * scroll pane.  Called each time a TableFrame is added or removed, since the
    * coordinates of the links must be obtained from the TableFrames themselves
    */
   void rebuildLinks()
   {
      int size = query.getRelationshipCount();
      JInternalFrame[] frames = scrollPane.getFrames();

      // Clears old links on every frame first, so a rebuild never adds a relationship twice.
      if (frames != null)
      {
         for (int ix = 0; ix < frames.length; ix++)
            ((TableFrame)frames[ix]).clearLinks();
      }

      Relationship relation;
      Column leftCol, rightCol;
      Table leftTable, rightTable;
      TableFrame leftTableFrame = null, rightTableFrame = null;


      for (int ix = 0; ix < size; ix++)
      {
         relation = query.getRelationship(ix);

         leftCol = query.findColumn(relation.getLeftColumn());
         rightCol = query.findColumn(relation.getRightColumn());

         // Relationships whose columns the query cannot resolve are skipped.
         if (leftCol == null || rightCol == null)
             continue;
         leftTable = leftCol.getTable();
         rightTable = rightCol.getTable();
         // Looks the tables up again by name so the query's own instances, aliases included,
         // decide whether they are shown.
         leftTable = query.findTable(leftTable.getName());
         rightTable = query.findTable(rightTable.getName());

         if (leftTable.isShown() && rightTable.isShown())
         {
            leftTableFrame = findTableFrame(leftTable);
            rightTableFrame = findTableFrame(rightTable);

            // Each link is stored on its left frame only; the canvas draws it from there.
            if (leftTableFrame != null && rightTableFrame != null)
            {
               leftTableFrame.addLink(new RelationLink(leftCol,
                        rightTableFrame, rightCol,
                        relation, relation.getType()));
            }
         }
      }
   }

   private void saveTableBounds(QueryDefinition query)
   {
      if (query != null)
      {
        int size = query.getTableCount();
        for (int ix = 0; ix < size; ix++)
          savedBounds.addElement(
            new TableBounds(query.getTable(ix)));
      }
   }

   public void tableShown(Table t)
   {
      refreshToolBar();
   }

   public void tableHidden(Table t)
   {
      refreshToolBar();
   }

   /** The grid's fields become the query definition's; a warning keeps them from being taken. */
   void applyColumns(int reportType) throws F1Exception, QueryEditor.WarningException
   {
      columnPanel.applyQuery(reportType);
   }

   /** The column grid shows the query's fields again. */
   void refreshColumns()
   {
      columnPanel.reload();
   }

   /** True when the query sorts on the column. */
   boolean isSorted(Column column)
   {
      for (int ix = 0; ix < query.getSortCount(); ix++)
      {
         QueryField field = query.getSort(ix).getField();
         if (field != null && column.getIdentifier().equals(field.getIdentifier()))
            return true;
      }
      return false;
   }

   /** The table of the frame selected; null when no frame is. */
   Table getSelectedTable()
   {
      JInternalFrame frame = scrollPane.getSelectedFrame();
      return frame instanceof TableFrame ? ((TableFrame)frame).getTable() : null;
   }

   boolean isColumnPanelEnabled()
   {
      return columnPanel.isActive();
   }
}
