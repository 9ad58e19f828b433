package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Table;
import com.f1j.data.query.ESortType;
import com.f1j.swing.tools.DialogBuilder;
import com.quavivan.util.F1Exception;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The lower part of the query designer: the grid of the query's fields (table, column,
 * operator, sort, required, description and filter levels per field). Operators are named by
 * the SQL aggregates they stand for; sort orders by the report resources' sort names.
 */
class ColumnPanel extends JPanel
{
   /** The operator (aggregate) of each code: none, SUM, AVG, MIN, MAX, COUNT, grouped. */
   private static final String[] OPERATORS = { "", "SUM", "AVG", "MIN", "MAX", "COUNT", "GROUP BY" };

   private final ReportPanel panel;
   private final QueryParamsModel model;
   private final JTable table;
   private final ColumnSelection selection;

   ColumnPanel(ReportSession session, ReportPanel panel)
   {
      super(new BorderLayout());
      this.panel = panel;
      model = new QueryParamsModel(session.getQueryDefinition());
      // The resource string is split into the sort names the grid shows.
      model.setListener(new Texts(DialogBuilder.splitList(panel.resourceString(1073742090))));
      table = new JTable(model.getModel());
      table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      table.setCellSelectionEnabled(true);
      // Loads the query's fields into the grid.
      model.setTable(table);
      selection = new ColumnSelection(model, table);
      add(new JScrollPane(table), BorderLayout.CENTER);
   }

   ColumnSelection getColumnSelection()
   {
      return selection;
   }

   /** The query keeps rows with empty (unmatched) values: SQL mode, with operators. */
   void enableKeepEmpty()
   {
      setKeepEmpty(true);
   }

   void disableKeepEmpty()
   {
      setKeepEmpty(false);
   }

   private void setKeepEmpty(boolean keep)
   {
      try
      {
         model.setSqlMode(keep);
      }
      catch (QueryEditor.WarningException e)
      {
         // A warning from the mode change is shown in a message box and not passed on.
         panel.getBook().messageBox(panel.resourceString(e.getResourceId()), panel.getBook().getApplicationName(), (short) 48);
      }
   }

   /** The fields of the table's columns go from the grid. */
   void removeTableColumns(Table table) throws F1Exception
   {
      model.removeTable(table);
   }

   /** True while the grid is being worked in. */
   boolean isActive()
   {
      return table.isEditing() || table.isFocusOwner();
   }

   /** The grid shows the query's fields again. */
   void reload()
   {
      model.setTable(table);
   }

   /** The grid's fields become the query's; a warning keeps them from being taken. */
   void applyQuery(int reportType) throws F1Exception, QueryEditor.WarningException
   {
      // The cell being edited is stopped so its value is in the model before the query takes the
      // fields.
      if (table.isEditing())
         table.getCellEditor().stopCellEditing();
      model.applyQuery(reportType);
   }

   /** The texts of the grid's operator and sort cells. */
   private static final class Texts implements QueryEditor.ParamEventListener
   {
      /** The sort names by sort type: none, ascending, descending. */
      private final String[] sortNames;

      Texts(String[] names)
      {
         String[] padded = ReportDialogBase.padArray(names, 3, 0);
         // sortNames always has three entries: missing names stay empty and names past the third
         // are dropped.
         sortNames = new String[] { "", "", "" };
         System.arraycopy(padded, 0, sortNames, 0, Math.min(3, padded.length));
      }

      public String getOperatorText(int code)
      {
         // Codes outside the table give empty text.
         return code >= 0 && code < OPERATORS.length ? OPERATORS[code] : "";
      }

      public int getOperatorCode(boolean sqlMode, String text)
      {
         if (sqlMode && text != null)
            for (int i = 0; i < OPERATORS.length; i++)
               if (OPERATORS[i].equalsIgnoreCase(text.trim()))
                  return i;
         return 0;
      }

      /** 0 ascending, 1 descending, 2 none. */
      public String getSortText(int index)
      {
         // The grid index is not the sort type's index, so it is mapped through ESortType first;
         // any index but 0 or 1 shows the none name.
         ESortType type = index == 0 ? ESortType.Ascending : index == 1 ? ESortType.Descending : ESortType.None;
         return sortNames[type.getIndex()];
      }

      public ESortType getSortType(String text)
      {
         // The search starts at 1 so the none name is never matched. A null text, or one matching
         // no name, gives None.
         for (int i = 1; text != null && i < sortNames.length && i < 3; i++)
            if (text.equals(sortNames[i]))
               return ESortType.getSortType(i);
         return ESortType.None;
      }
   }
}
