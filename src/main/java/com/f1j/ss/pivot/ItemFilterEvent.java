package com.f1j.ss.pivot;

import java.awt.Rectangle;
import java.util.EventObject;

/**
 * A click on the filter drop-down button of a pivot field: the field and the button's bounds in
 * view coordinates (the filter list opens below it).
 */
public class ItemFilterEvent extends EventObject {
   private final Field field;
   private final Rectangle bounds;

   public ItemFilterEvent( Object source, Field field, Rectangle bounds ) {
      super(source);
      this.field = field;
      this.bounds = new Rectangle(bounds);
   }

   public Field getField() {
      return field;
   }

   public Rectangle getBounds() {
      return new Rectangle(bounds);
   }
}
