/*
 * Event carrying a table, whose abstract dispatch chooses which TableListener callback runs. Other
 * classes set its table only through the static package-level setter, because the instance setter
 * is private.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Table;

import java.util.EventObject;

abstract class TableEvent extends EventObject
{   
   private Table table = null;

   TableEvent(Object source)
   {
      super(source);
   }

   public Table getTable()
   {
      return table;
   }
   
   private void setTable(Table table)
   {
      this.table = table;
   }
   
   protected abstract void dispatch(TableListener listener);   

   // Sets the table of the given event
   static void setTable(TableEvent event, Table table)
   {
      event.setTable(table);
   }
}
