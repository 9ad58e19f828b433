/*
 * Dialog that lists the tables, views and queries of the browser's QueryDefinition on three tabs
 * and opens chosen tables in the DataBrowser. A combo box picks the active table group; changing
 * it sets that group on the definition and reloads the three lists. OK opens each Table selected
 * on the visible tab, a double click opens the clicked one, and Cancel disposes the dialog. The
 * updating flag keeps the combo changes made by initLayout from triggering a reload.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.QueryDefinition;
import com.f1j.data.jdbc.Table;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.ControlSpec;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;

/**
 * Database table browser for the DataBrowser.
 */
class TableBrowserDialog extends Dialog implements MouseListener
{
  private JTabbedPane tabs;
  private JButton okButton;
  private JButton cancelButton;
  private JComboBox sourceCombo;
  private TableListPanel tablesPanel;
  private TableListPanel viewsPanel;
  private TableListPanel queriesPanel;
  private DataBrowser browser;
  /**
   * Query definition read at construction; initLayout and combo changes set its active table
   * group, while refreshLists reads the definition from the browser again.
   */
  private QueryDefinition dataSource;
  private boolean updating = false; // so we don't react to stuff we told the JComboBox to do

  /**
   * Constructs a TableBrowser.
   *
   * @param parent Parent book
   * @param b DataBrowser that should handle UI open/cancel actions
   */
  TableBrowserDialog(JBook parent, DataBrowser b)
  {
    super(b, parent, 1073741872);
    browser = b;
    dataSource = browser.getQueryDefinition();
  }

  protected void initLayout()
  {
    super.initLayout();
    // Set while the combo box is filled so that actionPerformed ignores the events this causes.
    updating = true;
    okButton = getButton(1073872927);
    cancelButton = getButton(1073872928);
    sourceCombo  = getComboBox(1073872926);
    sourceCombo.removeAllItems();
    String actTableGroup = null;
    int tableGroupCount = dataSource.getTableGroupCount();
    if (tableGroupCount > 0)
    {
      // Uses the name of the current active group, or else the definition's default group name.
      actTableGroup = (dataSource.getActiveTableGroup() != null) ? dataSource.getActiveTableGroup().getName() :                       dataSource.getDefaultGroupName();
      int tableGroupSelected = 0;
      for (int i = 0; i < tableGroupCount; i++)
      {
        sourceCombo.addItem(dataSource.getTableGroup(i).getName());
        // Group names match ignoring case, and with no match the first group is selected. Example:
        // an active group of "sales" with groups "HR" and "Sales" selects index 1.
        if ((actTableGroup != null) && actTableGroup.equalsIgnoreCase(dataSource.getTableGroup(i).getName()))
          tableGroupSelected = i;
      }
      sourceCombo.setEnabled(true);
      sourceCombo.setSelectedIndex(tableGroupSelected);
      String tg = (String) sourceCombo.getSelectedItem();
      // The group shown in the combo is made active even when it was picked only by default.
      dataSource.setActiveTableGroup(tg);
    }
    else
    {
      // With no table groups, the definition has no active group and the combo is disabled.
      dataSource.setActiveTableGroup(null);
      sourceCombo.setEnabled(false);
    }
    updating = false;
  }

  public JComponent createCustomControl(ControlSpec spec)
  {
    JComponent custom;
    switch(spec.id)
    {
    case 1073872923:
      // Also stored in tabs, which actionPerformed reads to find the visible tab.
      custom = tabs = createTabs();
      break;
    default:
      custom = super.createCustomControl(spec);
      break;
    }
    return custom;
  }

  private JTabbedPane createTabs()
  {
    tabs = new JTabbedPane();
    // Each panel is given this dialog; the tabs are in the order tables, views, queries.
    tablesPanel = new TableListPanel(this);
    String title = getResourceString(1073741873);
    tabs.add(title, tablesPanel);
    viewsPanel = new TableListPanel(this);
    title = getResourceString(1073741874);
    tabs.add(title, viewsPanel);
    queriesPanel = new TableListPanel(this);
    title = getResourceString(1073741875);
    tabs.add(title, queriesPanel);
    return tabs;
  }

  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if (source == okButton)
    {
      TableListPanel panel = (TableListPanel) tabs.getSelectedComponent();
      // Only entries that are Table instances are opened, and the dialog stays open after OK.
      Object[] selectedTables = panel.getSelectedValues();
      if (selectedTables != null)
      {
        for (int i = 0; i < selectedTables.length; i++)
        {
          if (selectedTables[i] instanceof Table)
          {
            Table table = (Table) selectedTables[i];
            openTable(table);
          }
        }
      }
    }
    else if (source == cancelButton)
    {
      dispose();
    }
    else if (source == sourceCombo && !updating)
    {
      String tg = (String) sourceCombo.getSelectedItem();
      dataSource.setActiveTableGroup(tg);
      refreshLists();
    }
    else
    {
      super.actionPerformed(e);
    }
  }

  private void refreshLists()
  {
      // Each list calls getTablesByType with exactly one of the first three flags set, matching
      // the tab it fills.
      tablesPanel.setTables(browser.getQueryDefinition().getTablesByType(
          true, false, false, false));
      viewsPanel.setTables(browser.getQueryDefinition().getTablesByType(
          false, true, false, false));
      queriesPanel.setTables(browser.getQueryDefinition().getTablesByType(
          false, false, true, false));
  }

  /**
   * The lists are filled as the dialog is shown, once its panels are laid out.
   */
  public void populate()
  {
    // populate lists
    super.populate();
    // Lists are filled after the superclass populate step has run.
    refreshLists();
  }

  /**
   * Opens a table with a data browser.
   *
   * @param table Table to open a data browser window for.
   */
  private void openTable(Table table)
  {
    DataBrowser db = browser;
    db.showTable(table, true, true);
  }

  public void mouseClicked(MouseEvent e)
  {
    if (e.getSource() instanceof JList)
    {
      JList list = (JList) e.getSource();
      // Only double clicks open a table.
      if (e.getClickCount() == 2) // double click
      {
        int index = list.locationToIndex(e.getPoint());
        if (index != -1)
        {
          Table table = (Table) list.getModel().getElementAt(index);
          openTable(table);
        }
      }
    }
  }

  /**
   * The remaining MouseListener methods are required by the interface and do nothing.
   */
  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}
}
