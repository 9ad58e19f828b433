/*
 * Notifies TableListeners when a table is shown or hidden. It holds two events built once, each an
 * anonymous TableEvent whose dispatch calls tableShown or tableHidden. fireShown and fireHidden
 * write the table into the matching event and pass it to a ListenerNotifier, whose notifyListener
 * calls that event's dispatch. Because the same event object is reused, listeners should read the
 * table during their callback.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Table;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ListenerNotifier;
import com.quavivan.util.Obj;

import java.util.EventListener;
import java.util.EventObject;

public class TableEventSource extends Obj
{
   private final TableEvent showEvent;
   private final TableEvent hideEvent;

   private Object source;

   private final ListenerNotifier dispatcher = new ListenerNotifier()
   {
      protected void notifyListener(EventListener listener, EventObject event)
      {
         ((TableEvent)event).dispatch((TableListener)listener);
      }
   };
   
   public TableEventSource(Object source)
   {
      this.source = source;
      showEvent = new TableEvent(source)
      {
         protected void dispatch(TableListener listener)
         {
            listener.tableShown(getTable());
         }                                                                    
      };
      hideEvent = new TableEvent(source)
      {
         protected void dispatch(TableListener listener)
         {
            listener.tableHidden(getTable());
         }                                                                    
      };     
   }
   
   /**
    * The new instance gets the same event source, then copy takes over the notifier's listeners
    * through copyFrom.
    */
   public Copyable clone(CopyInfo copyInfo)
   {
      TableEventSource not = new TableEventSource(source);
      not.copy(this, copyInfo);
      return not;
   }

   public void copy(Copyable source, CopyInfo copyInfo)
   {
      TableEventSource ts = (TableEventSource)source;
      
      dispatcher.copyFrom(ts.dispatcher, copyInfo);
      this.source = ts.source;
   }

   public void addListener(TableListener listener)
   {
      dispatcher.addListener(listener);
   }
   
   /**
    * Any F1Exception from the notifier propagates to the caller, and ReportPanel catches and
    * ignores it.
    */
   public void fireShown(Table table) throws F1Exception
   {
      TableEvent.setTable(showEvent, table);
      dispatcher.fireEvent(showEvent);
   }
   
   public void fireHidden(Table table) throws F1Exception
   {
      TableEvent.setTable(hideEvent, table);
      dispatcher.fireEvent(hideEvent);
   }
}
