package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.quavivan.util.F1Exception;

import javax.swing.JTable;

/**
 * The fields of the query as the column grid selects them: one grid column per field. The keep
 * empty flag of the query is the grid's SQL mode (the operators row is shown in it).
 */
class ColumnSelection
{
   private final QueryParamsModel model;
   private final JTable table;

   ColumnSelection(QueryParamsModel model, JTable table)
   {
      this.model = model;
      this.table = table;
   }

   /** The grid column selected; -1 when none is. */
   int getSelectedIndex()
   {
      // This is a view index, as JTable reports it.
      return table.getSelectedColumn();
   }

   /** The field of the grid column goes: its column is emptied (the last one is kept blank). */
   void toggleColumn(int index) throws F1Exception
   {
      // Indexes outside the grid are ignored.
      if (index >= 0 && index < table.getColumnCount())
      {
         // The view index is converted because the model may order its columns differently.
         model.clearRow(table.convertColumnIndexToModel(index));
         table.clearSelection();
      }
   }

   boolean isKeepEmpty()
   {
      return model.isSqlMode();
   }

   /** True when a field of the grid uses the column. */
   boolean contains(Column column)
   {
      return model.usesColumn(column);
   }
}
