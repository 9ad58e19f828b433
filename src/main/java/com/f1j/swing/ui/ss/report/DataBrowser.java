package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.QueryDefinition;
import com.f1j.data.jdbc.Table;

import javax.swing.JPanel;

/**
 * A panel that shows the tables of a query and lets the user pick their columns: the table
 * browser opens tables in it, and its column lists drag columns between each other (it keeps
 * the list a drag started in).
 */
abstract class DataBrowser extends JPanel
{
   /**
    * Null until a drag sets it.
    */
   private ReportList dragSourceList;

   abstract QueryDefinition getQueryDefinition();

   /** Shows the table; join links it to the tables shown, newAlias shows a shown table again. */
   abstract void showTable(Table table, boolean join, boolean newAlias);

   /** The column lists show the query's columns again. */
   abstract void refreshColumns();

   /** True when the query sorts on the column. */
   abstract boolean isSorted(Column column);

   void setDragSourceList(ReportList list)
   {
      dragSourceList = list;
   }

   ReportList getDragSourceList()
   {
      return dragSourceList;
   }
}
