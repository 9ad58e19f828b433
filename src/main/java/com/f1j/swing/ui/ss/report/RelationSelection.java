package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.Table;

/**
 * The first end of a relation the user is drawing: the column picked in a table frame, which the
 * column picked next is joined to.
 */
class RelationSelection
{
   private final Table table;
   private final Column column;

   /**
    * The table is kept with the column, because the first end of a relation needs both.
    */
   RelationSelection(Table table, Column column)
   {
      this.table = table;
      this.column = column;
   }

   Table getTable()
   {
      return table;
   }

   Column getColumn()
   {
      return column;
   }
}
