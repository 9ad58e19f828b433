package com.f1j.swing.common;

import java.awt.Cursor;
import java.util.Vector;

/**
 * Listener list of a DragDropTarget; an event goes to each listener in turn and the first cursor
 * returned is the one shown.
 */
public class DragDropSupport implements java.io.Serializable {

   // listeners are not kept with a serialized component; it registers them again when read
   private transient Vector listeners = new Vector();

   private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
      in.defaultReadObject();
      // A transient field is null after default reading, so the list is made anew before any
      // addListener.
      this.listeners = new Vector();
   }

   public void addListener(DragDropListener listener) {
      this.listeners.addElement(listener);
   }

   public void removeListener(DragDropListener listener) {
      this.listeners.removeElement(listener);
   }

   /**
    * Every listener gets the event, even after one has chosen a cursor.
    */
   public Cursor fireDragDropEvent(DragDropEvent event) {
      Cursor cursor = null;

      for(int i = 0; i < this.listeners.size(); ++i) {
         DragDropListener l = (DragDropListener)this.listeners.elementAt(i);
         Cursor c;
         switch(event.getAction()) {
         case DragDropEvent.DROP:
            c = l.drop(event);
            break;
         case DragDropEvent.ENTER:
            c = l.dragEnter(event);
            break;
         case DragDropEvent.EXIT:
            c = l.dragExit(event);
            break;
         // Any action other than 1, 3 or 4 is handled as a move.
         default:
            c = l.dragOver(event);
         }

         // The first non-null cursor wins, and the cursors returned after it are dropped.
         if(cursor == null) {
            cursor = c;
         }
      }

      // with no listener the target cannot take the data
      if(this.listeners.isEmpty()) {
         event.reject();
      }

      return cursor;
   }
}
