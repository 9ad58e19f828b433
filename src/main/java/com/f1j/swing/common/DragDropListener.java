package com.f1j.swing.common;

import java.awt.Cursor;
import java.util.EventListener;

/**
 * Receives the steps of a drag over a DragDropTarget; each returns the cursor to show, or null.
 */
public interface DragDropListener extends EventListener {

   /**
    * Each listener is called in the order it was added; a null cursor leaves the choice to the
    * listeners after it.
    */
   Cursor dragEnter(DragDropEvent event);

   Cursor dragOver(DragDropEvent event);

   Cursor dragExit(DragDropEvent event);

   Cursor drop(DragDropEvent event);
}
