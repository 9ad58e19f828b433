package com.f1j.swing.ui.ss.report;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A tab of the table browser: the list of one kind of tables (tables, views or queries) of the
 * active table group. A double click in it is handed to the browser, which opens the table.
 */
class TableListPanel extends JPanel
{
  private final JList list = new JList();

  TableListPanel(TableBrowserDialog browser)
  {
    super(new BorderLayout());
    // Several tables, not necessarily adjacent, can be selected at once.
    list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // The browser gets the list's mouse events, double clicks included.
    list.addMouseListener(browser);
    add(new JScrollPane(list), BorderLayout.CENTER);
  }

  void setTables(Vector tables)
  {
    // A null vector shows an empty list.
    list.setListData(tables == null ? new Vector() : tables);
  }

  Object[] getSelectedValues()
  {
    return list.getSelectedValues();
  }
}
