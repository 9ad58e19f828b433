package com.f1j.ss.pivot;

import com.f1j.spreadsheet.DragTool;
import com.f1j.ui.ChartEvent;

import java.awt.Rectangle;

/**
 * A click on the filter drop-down button of a pivot field: the field and the button's bounds in
 * view coordinates (the filter list opens below it). Its target is the filter button marker, so
 * the UI listeners take it as a click on that button.
 */
public class ItemFilterEvent extends ChartEvent {
   private final Field field;
   private final Rectangle bounds;

   public ItemFilterEvent( Object source, Field field, Rectangle bounds ) {
      super(source, DragTool.PIVOT_FILTER_BUTTON);
      this.field = field;
      // Copied so that later changes to the caller's rectangle do not move the event's button
      // bounds.
      this.bounds = new Rectangle(bounds);
   }

   public Field getField() {
      return field;
   }

   public Rectangle getBounds() {
      // A copy, so one listener cannot change the bounds the next listener sees.
      return new Rectangle(bounds);
   }
}
