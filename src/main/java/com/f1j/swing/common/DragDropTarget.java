/*
 * Declares a component that keeps drag-drop listeners, dispatches drag-drop events to them for a
 * cursor, and gives its screen location.
 */
package com.f1j.swing.common;

import java.awt.Cursor;
import java.awt.Point;

public interface DragDropTarget {

   void addDragDropListener(DragDropListener listener);

   void removeDragDropListener(DragDropListener listener);

   Cursor processDragDropEvent(DragDropEvent event);

   Point getLocationOnScreen();
}
