package com.f1j.swing.common;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * One step of a drag started with DragCursorManager: action 1 is a drop, 2 a move over the target,
 * 3 entering and 4 leaving it. A target that cannot take the data rejects the event.
 */
public class DragDropEvent extends EventObject {

   public static final long serialVersionUID = 1L;
   public static final int DROP = 1;
   public static final int OVER = 2;
   public static final int ENTER = 3;
   public static final int EXIT = 4;
   private final int action;
   /**
    * Not kept when the event is serialized, and getPoint reads it.
    */
   private final transient MouseEvent mouseEvent;
   private boolean rejected;

   public DragDropEvent(int action, DragDropTarget target, MouseEvent mouseEvent) {
      super(target);
      this.action = action;
      this.mouseEvent = mouseEvent;
   }

   public int getAction() {
      return this.action;
   }

   public DragDropTarget getTarget() {
      return (DragDropTarget)this.getSource();
   }

   public Object getData() {
      return DragCursorManager.getCurrentData();
   }

   /**
    * The mouse position relative to the target.
    */
   public Point getPoint() {
      // Both points are on screen, so nesting between the source and the target does not matter.
      // For example, a mouse at (300, 200) over a target at (250, 180) gives (50, 20).
      Point p = this.mouseEvent.getLocationOnScreen();
      Point origin = this.getTarget().getLocationOnScreen();
      return new Point(p.x - origin.x, p.y - origin.y);
   }

   public void reject() {
      // Nothing clears the flag, so one rejecting listener rejects the event for all the listeners
      // after it.
      this.rejected = true;
   }

   public boolean isRejected() {
      return this.rejected;
   }
}
